// Stand-in for the ad SDK's splash-ad listener (com.qq.e.ads.splash.SplashADListener), with the
// callbacks EnterActivity implements.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
