/*
 * Callbacks a rewarded-video adapter sends to its owner. VungleVideo calls onVideoFailed for an
 * error while loading, and onPlayFailed when nothing is playable or an error comes later.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of a video platform adapter.
 */
public interface VideoEventListener {

    void onVideoStarted(String ourBlockId, String thirdPartId);

    void onVideoFinished(String ourBlockId, boolean completed);

    void onVideoReady(String ourBlockId);

    void onVideoFailed(String ourBlockId, ValretixAdsError error, String thirdPlatformMessage);

    void onPlayFailed(String ourBlockId);

    void onVideoClick(String ourBlockId);
}
