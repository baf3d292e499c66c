/*
 * Carries a set of application configuration values as one mutable object: the constructor takes
 * six of them, and each field is read and replaced through its own getter and setter. The download
 * flag is left out of the constructor and must be set afterwards through its setter.
 */
package com.norraro.musicplayer.object;

/**
 * Data configuration of the application
 */
public class VoleDataObject {
    private int bottomBannerUpTime;
    /**
     * The constructor does not assign this field, so it starts as false and isAllowDownload
     * reports false until setAllowDownload(true) is called.
     */
    private boolean isAllowDownload;
    private int numberOfCountPurchaseAd;
    private int numberOfCountForWatchAd;
    private int numberOfCountDownloadAd;
    /**
     * Held as a long while the other numeric settings are ints, so it can take values beyond the
     * int range.
     */
    private long popupBannerCheckTime;
    private String redirectUrl;

    /**
     * Parameters arrive in a different order from the field declarations, and arguments are stored
     * without checks, so null or negative values are kept.
     */
    public VoleDataObject(int bottomBannerUpTime, int numberOfCountPurchaseAd, int numberOfCountForWatchAd,
                          int numberOfCountDownloadAd, long popupBannerCheckTime, String redirectUrl) {
        this.bottomBannerUpTime = bottomBannerUpTime;
        this.numberOfCountPurchaseAd = numberOfCountPurchaseAd;
        this.numberOfCountForWatchAd = numberOfCountForWatchAd;
        this.numberOfCountDownloadAd = numberOfCountDownloadAd;
        this.popupBannerCheckTime = popupBannerCheckTime;
        this.redirectUrl = redirectUrl;
    }

    public int getBottomBannerUpTime() {
        return bottomBannerUpTime;
    }

    public boolean isAllowDownload() {
        return isAllowDownload;
    }

    public void setAllowDownload(boolean isAllowDownload) {
        this.isAllowDownload = isAllowDownload;
    }

    public void setBottomBannerUpTime(int bottomBannerUpTime) {
        this.bottomBannerUpTime = bottomBannerUpTime;
    }

    public int getNumberOfCountPurchaseAd() {
        return numberOfCountPurchaseAd;
    }

    public void setNumberOfCountPurchaseAd(int numberOfCountPurchaseAd) {
        this.numberOfCountPurchaseAd = numberOfCountPurchaseAd;
    }

    public int getNumberOfCountForWatchAd() {
        return numberOfCountForWatchAd;
    }

    public void setNumberOfCountForWatchAd(int numberOfCountForWatchAd) {
        this.numberOfCountForWatchAd = numberOfCountForWatchAd;
    }

    public int getNumberOfCountDownloadAd() {
        return numberOfCountDownloadAd;
    }

    public void setNumberOfCountDownloadAd(int numberOfCountDownloadAd) {
        this.numberOfCountDownloadAd = numberOfCountDownloadAd;
    }

    public long getPopupBannerCheckTime() {
        return popupBannerCheckTime;
    }

    public void setPopupBannerCheckTime(long popupBannerCheckTime) {
        this.popupBannerCheckTime = popupBannerCheckTime;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
