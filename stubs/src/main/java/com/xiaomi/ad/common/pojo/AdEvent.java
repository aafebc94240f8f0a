/** Stand-in for the Xiaomi ad SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.xiaomi.ad.common.pojo;

/** A view, click or close of a shown ad. */
public class AdEvent {
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_CLOSE = 2;
    private static final String[] NAMES = {"VIEW", "CLICK", "CLOSE"};

    public int mType;

    public AdEvent(int type) {
        mType = type;
    }

    public String name() {
        return NAMES[mType];
    }
}
