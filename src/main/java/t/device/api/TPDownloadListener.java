package t.device.api;

/**
 * Implemented by the game to follow a DownloadUpdater download.
 */
public interface TPDownloadListener {
    void onStart(long downloadId);

    void onProcess(float progress);

    // The APK's path when success is true, else "".
    void isFinish(boolean success, String path);
}
