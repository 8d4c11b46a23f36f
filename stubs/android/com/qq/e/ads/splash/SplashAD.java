// Stand-in for the ad SDK's splash ad (com.qq.e.ads.splash.SplashAD). There is no ad service here:
// creating it reports onNoAD on the main thread, so the app's own fallback runs.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    public static final int NO_AD = 1;

    /**
     * fetchDelay, container and skipContainer are unused, and onNoAD comes at once instead of
     * after a fetch.
     */
    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }
}
