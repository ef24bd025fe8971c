/*
 * Starts asynchronous text fetches of the promotion config and supplies a fixed fallback list.
 * Both fetch methods build a URL from the host app's package name and hand it to a new
 * TextFetchTask. The task's callback receives the body on the main thread, or an empty string on
 * failure. defaultItems builds new CrossItemInfo objects on each call, so callers can change them
 * without affecting later calls.
 */
package com.ralbelix.rich.cross.sdk.cross;

import android.content.Context;

import com.ralbelix.rich.cross.sdk.http.TextFetchTask;

import java.util.ArrayList;
import java.util.List;

public class CrossItemFetcher
{
    public static void fetchRemoteConfig(Context context, TextFetchTask.TextCallback callback)
    {
        String url = CrossConfig.buildConfigUrl(context.getPackageName());
        loadUrl(url, callback);
    }

    private static void loadUrl(String url, TextFetchTask.TextCallback callback)
    {
        // A new task is created for each request because an AsyncTask instance can be executed
        // only once.
        TextFetchTask fetchTask = new TextFetchTask();
        fetchTask.setCallback(callback);
        fetchTask.execute(url);
    }

    public static void fetchVersionedConfig(Context context, int version, TextFetchTask.TextCallback callback)
    {
        // The query is built by plain concatenation with no encoding, and the version is appended
        // as a decimal integer; for example, version 3 ends the query with version=3.
        String url = "https://api.crosspromo.example/admin/data/web" + "?pkg=" + context.getPackageName() + "&&version=" + version;
        loadUrl(url, callback);
    }

    /**
     * The first two entries carry a package, a file name, an icon and an APK URL. The third has
     * only a name, an icon and a banner, so the missing pkgName makes the adapter show it as a
     * placeholder and ignore taps on it. No entry sets appcode, so callbacks for these items
     * receive a null appcode.
     */
    public static List<CrossItemInfo> defaultItems()
    {
        List<CrossItemInfo> items = new ArrayList<>();
        CrossItemInfo info1 = new CrossItemInfo();
        info1.pkgName = "com.redgame.idiom_three_kingdoms.an.roi";
        info1.saveName = "chengyusanguo.apk";
        info1.bannerText = "轻松猜成语，红包秒到手! 真提现! 秒到账!";
        info1.iconUrl = "https://static.crosspromo.example/CrossPromotion/images/sanguo_icon.png";
        info1.androidUrl = "https://static.crosspromo.example/matrix/sanguo/sanguo_matrix.apk";
        info1.name = "成语三国";
        items.add(info1);

        CrossItemInfo info2 = new CrossItemInfo();
        info2.pkgName = "com.redgame.guesssong.an";
        info2.saveName = "tiantiancaige.apk";
        info2.bannerText = "天天猜歌名,关关领红包！真提现，秒到账！";
        info2.iconUrl = "https://static.crosspromo.example/CrossPromotion/images/ttcg_icon.png";
        info2.androidUrl = "https://static.crosspromo.example/matrix/ttcg/ttcg_nt.apk";
        info2.name = "天天猜歌";
        items.add(info2);

        CrossItemInfo info3 = new CrossItemInfo();
        info3.name = "更多游戏";
        info3.iconUrl = "http://static.crosspromo.example/CrossPromotion/images/icon_more.png";
        info3.bannerText = "正在准备中，敬请期待...";
        items.add(info3);

        return items;
    }
}
