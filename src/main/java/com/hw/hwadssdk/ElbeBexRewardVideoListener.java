package com.hw.hwadssdk;

/**
 * Implemented by the game; ElbeBexManager reports the rewarded ad through it.
 */
public interface ElbeBexRewardVideoListener {
    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailure();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
