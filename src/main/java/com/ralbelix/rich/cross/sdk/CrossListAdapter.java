/*
 * Fills a list view with promoted-app rows and handles taps on them. getView inflates a row or
 * reuses one, keeps its child views in a ViewHolder stored as the row's tag, and binds the name,
 * banner text, icon and a button whose label and background reflect the install state. onItemClick
 * reads the same items list. An installed app is launched and reported as an open. Otherwise an
 * APK download thread is started, at most once per item while its flag stays set, and reported as
 * a download. Both reports go through the static callback in CrossProxy, and the context must be
 * an Activity because clicks cast it to one.
 */
package com.ralbelix.rich.cross.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralbelix.rich.cross.sdk.cross.CrossItemInfo;
import com.ralbelix.rich.cross.sdk.http.ApkDownloadThread;
import com.ralbelix.rich.cross.sdk.http.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class CrossListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private LayoutInflater inflater;
    /**
     * Replaced wholesale by setItems, while getView and onItemClick index straight into it. A new
     * list should therefore be followed by a refresh of the list view so that row positions stay
     * in range.
     */
    public List<CrossItemInfo> items = new ArrayList<>();
    private Context context = null;

    public CrossListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CrossItemInfo> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // A null list and an empty list both give zero rows.
        if (this.items == null || this.items.size() == 0)
        {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Always returns placeholders, so the list view passes id 0 for every row; onItemClick
        // looks items up by position instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A holder is built only for a newly inflated row. A recycled convertView already carries
        // its holder as its tag, so the findViewById lookups run once per row view.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.image);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.content = convertView.findViewById(R.id.content);
            viewHolder.button = convertView.findViewById(R.id.btn);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (items == null || items.size() == 0)
        {
            return convertView;
        }
        CrossItemInfo item = items.get(position);
        viewHolder.title.setText(item.name);
        viewHolder.content.setText(item.bannerText);
        bindButton(viewHolder.button, item);
        // Glide loads the icon asynchronously into a view that may be recycled; a new load into
        // the same ImageView replaces the request for the row's previous item.
        Glide.with(this.context).load(item.iconUrl).into(viewHolder.icon);
        return convertView;
    }

    private void bindButton(TextView btn, CrossItemInfo item)
    {
        // The three states are checked in order, and only installed == 1 counts as installed.
        // Otherwise a non-empty pkgName makes the item downloadable, and anything else is a
        // placeholder. For example, the third default item has no pkgName, so it gets the gray
        // background.
        if (item.installed == 1)
        {
            btn.setText("打开试试");
            btn.setBackgroundResource(R.mipmap.bt_green);
        }
        else if (!TextUtils.isEmpty(item.pkgName))
        {
            btn.setText("立即下载");
            btn.setBackgroundResource(R.mipmap.bt_yellow);
        }
        else
        {
            btn.setText("敬请期待");
            btn.setBackgroundResource(R.mipmap.bt_gray);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows from this adapter always have id 0, so this check only drops ids of -1.
        if (id == -1)
            return;
        CrossItemInfo item = items.get(position);
        if (item == null)
            return;
        // Items without a package name do nothing on tap, which matches the placeholder button
        // state.
        if (TextUtils.isEmpty(item.pkgName))
            return;
        if (item.installed == 1)
        {
            // Clears any earlier download flag, since the app is now present.
            item.downloading = false;
            PackageHelper.launchApp((Activity) this.context, item.pkgName);
            if (CrossProxy.callback != null)
                CrossProxy.callback.onClickOpen(item.name, item.appcode);
        }
        else
        {
            // The flag lives on the item object, so it blocks repeat taps only for as long as this
            // adapter keeps the same list instance.
            if (item.downloading)
            {
                Toast.makeText(this.context, "下载中...", Toast.LENGTH_SHORT).show();
                return;
            }
            item.downloading = true;
            Toast.makeText(this.context, "下载中...", Toast.LENGTH_SHORT).show();

            // Each download gets its own thread because DownloadManagerHelper.download blocks
            // while it polls for the result.
            ApkDownloadThread thread = new ApkDownloadThread();
            thread.configure(this.context, item.androidUrl, item.appcode, item.pkgName, item.saveName, item.name);
            thread.start();

            if (CrossProxy.callback != null)
                CrossProxy.callback.onClickDownload(item.name, item.appcode);
        }
    }

    static class ViewHolder
    {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView button;
    }
}
