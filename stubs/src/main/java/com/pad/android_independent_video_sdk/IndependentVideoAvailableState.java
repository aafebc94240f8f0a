/** Stand-in for the Domob independent video SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.pad.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading, VideoStateFinishedCache, VideoStateNoExist
}
