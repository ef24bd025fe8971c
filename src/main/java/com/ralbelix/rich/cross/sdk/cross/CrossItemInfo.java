/*
 * Mutable record for one promoted app. It is filled directly or through setters, read by the
 * adapter for display, and read by the click handler for launch and download arguments. The fields
 * are public and the accessors simply pass values through, so both routes reach the same state.
 */
package com.ralbelix.rich.cross.sdk.cross;

public class CrossItemInfo
{
    public String name;
    /**
     * Passed unchanged to every ICrossCallback method alongside name.
     */
    public String appcode;
    public String pkgName;
    /**
     * Becomes the file name of the download in the app's external Downloads directory.
     */
    public String saveName;

    public String bannerText;
    public String cardUrl;
    public String iconUrl;

    public String iosUrl;
    public String androidUrl;

    /**
     * Used as a flag, where only the value 1 means installed; any other value falls through to the
     * pkgName check in the adapter.
     */
    public int installed = 0;
    /**
     * Set on the first download tap to block a second download of this item, and cleared when the
     * item is tapped while installed.
     */
    public boolean downloading = false;

    public int getInstalled()
    {
        return installed;
    }

    public void setInstalled(int installed)
    {
        this.installed = installed;
    }

    public boolean isDownloading()
    {
        return downloading;
    }

    public void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
    }

    public String getName()
    {
        return name;
    }

    public String getAppcode()
    {
        return appcode;
    }

    public String getPkgName()
    {
        return pkgName;
    }

    public String getSaveName()
    {
        return saveName;
    }

    public String getBannerText()
    {
        return bannerText;
    }

    public String getCardUrl()
    {
        return cardUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getIosUrl()
    {
        return iosUrl;
    }

    public String getAndroidUrl()
    {
        return androidUrl;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAppcode(String appcode)
    {
        this.appcode = appcode;
    }

    public void setPkgName(String pkgName)
    {
        this.pkgName = pkgName;
    }

    public void setSaveName(String saveName)
    {
        this.saveName = saveName;
    }

    public void setBannerText(String bannerText)
    {
        this.bannerText = bannerText;
    }

    public void setCardUrl(String cardUrl)
    {
        this.cardUrl = cardUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setIosUrl(String iosUrl)
    {
        this.iosUrl = iosUrl;
    }

    public void setAndroidUrl(String androidUrl)
    {
        this.androidUrl = androidUrl;
    }
}
