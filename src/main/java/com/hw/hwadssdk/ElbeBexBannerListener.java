package com.hw.hwadssdk;

/**
 * Implemented by the game; ElbeBexManager reports the banner through it.
 */
public interface ElbeBexBannerListener {
    void onBannerLoadSuccess();
}
