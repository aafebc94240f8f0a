package com.jalnotra.obj;

/**
 * The size in pixels that AdLayout gives the ad view it builds.
 */
public class AdSizeInfo {

    private int adWidth;
    private int adHeight;

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }
}
