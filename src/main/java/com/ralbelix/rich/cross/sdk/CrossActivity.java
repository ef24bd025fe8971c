/*
 * Builds a list screen in code, shows the default items at once, then swaps in the remotely
 * fetched list when it parses to a non-empty one. showItems is the single path into the adapter:
 * it marks each item installed or not, refreshes the list and scrolls to CrossProxy.index.
 */
package com.ralbelix.rich.cross.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralbelix.rich.cross.sdk.cross.CrossItemFetcher;
import com.ralbelix.rich.cross.sdk.cross.CrossItemInfo;
import com.ralbelix.rich.cross.sdk.http.PackageHelper;

import java.util.List;

/**
 * The cross-promotion screen that CrossProxy.start opens: the default items until the fetched
 * config replaces them.
 */
public class CrossActivity extends Activity
{
    private ListView listView;
    private CrossListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new CrossListAdapter(this);
        listView = new ListView(this);
        listView.setAdapter(adapter);
        // The adapter also handles the row clicks.
        listView.setOnItemClickListener(adapter);
        setContentView(listView);
        // Defaults go in first, so the screen has rows while the fetch runs or when it fails.
        showItems(CrossItemFetcher.defaultItems());
        CrossItemFetcher.fetchRemoteConfig(this, result ->
        {
            try
            {
                List<CrossItemInfo> items = new Gson().fromJson(result, new TypeToken<List<CrossItemInfo>>() {}.getType());
                // Gson answers null for an empty body; a null or empty list keeps the rows already
                // shown, as does malformed JSON in the catch below.
                if (items != null && !items.isEmpty())
                    showItems(items);
            }
            catch (JsonParseException ignored)
            {
            }
        });
    }

    private void showItems(List<CrossItemInfo> items)
    {
        for (CrossItemInfo item : items)
        {
            item.installed = PackageHelper.isPackageInstalled(this, item.pkgName) ? 1 : 0;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        listView.setSelection(CrossProxy.index);
    }
}
