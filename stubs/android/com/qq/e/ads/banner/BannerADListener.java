// Stand-in for the ad SDK's banner listener (com.qq.e.ads.banner.BannerADListener), with the
// callbacks MainActivity implements.
package com.qq.e.ads.banner;

public interface BannerADListener {
    void onNoAD(int errorCode);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
