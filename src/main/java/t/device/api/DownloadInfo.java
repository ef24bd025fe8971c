package t.device.api;

/**
 * What the game asks DownloadUpdater to fetch, read from its JSON with Gson.
 */
public class DownloadInfo {
    public String apkName;
    public String urlDownload;
    public String Description;
    public String Title;
}
