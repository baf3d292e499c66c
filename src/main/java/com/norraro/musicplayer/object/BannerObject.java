/*
 * Holds one banner's identifier, HTML markup and integer width and height as a plain mutable
 * value; the constructor fills all four fields, and each getter or setter reads or replaces one of
 * them.
 */
package com.norraro.musicplayer.object;

/**
 *  Banner Object object with id, html code, and width, height
 */
public class BannerObject {
    private String adId;
    private String htmlCode;
    private int adWidth;
    private int adHeight;

    /**
     * Values are stored as given with no checks, so null strings and zero or negative sizes pass
     * through unchanged.
     */
    public BannerObject(String adId, String htmlCode, int adWidth, int adHeight) {
        this.adId = adId;
        this.htmlCode = htmlCode;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }
}
