// Stand-in for the ad SDK's banner view (com.qq.e.ads.banner.BannerView). There is no ad service
// here: an empty view whose loadAD() reports onNoAD on the main thread, so the app's own fallback runs.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public static final int NO_AD = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerADListener listener;

    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onNoAD(NO_AD);
            }
        }
    };

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * Ignored here. No ad ever loads, so there is nothing to refresh.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(noAd);
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        handler.removeCallbacks(noAd);
        listener = null;
    }
}
