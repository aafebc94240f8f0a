/** Stand-in support, part of no SDK: the simulated viewer of the AppLovin, AFK and Yumi video stand-ins. */
package com.valretix.stub;

/**
 * By default the viewer watches each video to its end, so the SDK grants its reward; with
 * watchesToEnd off they close it early and get none.
 */
public final class Viewer {
    public static volatile boolean watchesToEnd = true;

    private Viewer() {
    }
}
