/*
 * Listener supplied by the host for opens, download starts and finished downloads, each given the
 * item's name and appcode.
 */
package com.ralbelix.rich.cross.sdk;

public interface ICrossCallback
{
    void onClickOpen(String name, String appcode);

    void onClickDownload(String name, String appcode);

    void onDownloadFinish(String name, String appcode);
}
