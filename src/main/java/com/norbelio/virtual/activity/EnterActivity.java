/*
 * Runs the launch screen: asks the server for payment results, then either shows a splash ad or
 * moves on to MainActivity after a short wait. A null result, a non-zero code, a network error,
 * status 1 or 2, or boot_show other than 1 all go through scheduleEnter, which posts a 2000 ms
 * jump to MainActivity. boot_show 1 shows the SplashAD, after runtime permissions on API 23 and
 * up. If the ad fails, onNoAD fetches a fallback image ad shown for 4000 ms. adPending, resumed
 * and handler are shared across these callbacks, and onDestroy clears the handler's posts so none
 * fire afterwards.
 */
package com.norbelio.virtual.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.AdInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.Configure;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.LogUtil;
import com.norbelio.virtual.utils.PhoneStateUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.ArrayList;
import java.util.List;

public class EnterActivity extends BaseActivity implements SplashADListener{
    @Bind(R.id.ad_container)
    ViewGroup container;
    @Bind(R.id.ad_close)
    TextView adClose;

    private SplashAD splashAD;

    /**
     * A latch for enterMain: onResume sets it and onPause clears it. enterMain also sets it when
     * called while it is false, so a dismiss that arrives in the background is acted on at the
     * next onResume.
     */
    private boolean resumed = false;

    private Handler handler;
    private Runnable skipRunnable;

    /**
     * Cleared once the ad presents or fails; the skip runnable only leaves for MainActivity while
     * it is still true.
     */
    private boolean adPending = true;//要展示闪屏广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintStatusBar(false);
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.transparent);
        setContentView(R.layout.ac_splash);
        ButterKnife.bind(this);

        requestAd();

        checkVirtualApp();

        // On first load the device id is reported to addPaymentRecord; this is skipped when the id
        // is null or empty.
        if(Configure.isFirstLoad()) {
            String deviceRegistionId = PhoneStateUtil.getDeviceId(MyApplication.getAppContext());
            if (!TextUtils.isEmpty(deviceRegistionId)) {
                NetHelper.addPaymentRecord(deviceRegistionId);
            }

        }
    }

    private void checkVirtualApp() {
        VirtualCore.get().checkApp();
    }

    private void requestAd() {
        NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
            @Override
            public void onData(PaymentResultsInfo data) {
                handlePaymentResults((PaymentResultsInfo) data);
            }

            void handlePaymentResults(PaymentResultsInfo info){
                // A null result or a code other than 0 ends in scheduleEnter, just like a network
                // error.
                if (info != null && info.getData().getCode() == 0) {
                    // Status 1 or 2 skips the ad entirely.
                    if(info.getData().getStatus()==1 || info.getData().getStatus()==2 ){
                        scheduleEnter();
                    }else {
                        // boot_show 1 is the only path to the splash ad; from API 23, permissions
                        // are checked first because they are granted at runtime there.
                        if (info.getData().getBoot_show() == 1) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPhonePermissions();
                            } else {
                                showSplashAd(EnterActivity.this, container, adClose, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", EnterActivity.this, 5000);
                            }
                        } else {
                            scheduleEnter();
                        }
                    }
                }else {
                    scheduleEnter();
                }
            }

        }, new UiNetwork(this){
            @Override
            public void onNetworkError() {
                super.onNetworkError();
                // After the base error handling, a failed request still ends at MainActivity.
                scheduleEnter();
            }
        });
    }

    /**
     * Reuses one runnable, so the removal in onDestroy cancels every pending post.
     * Each call adds another post 2000 ms out.
     */
    private void scheduleEnter() {
        if(skipRunnable == null){
            skipRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once onADPresent or onNoAD has cleared adPending, this does nothing and the
                    // ad callbacks decide when to leave.
                    if(adPending)
                    {
                        LogUtil.debug("Enter", "no enterad");
                        finish();
                        MainActivity.start(EnterActivity.this);
                    }
                }
            };
        }

        if(handler == null){
            handler = new Handler();
        }
        handler.postDelayed(skipRunnable, 2000L);
    }

    private void showSplashAd(Activity activity,ViewGroup container,View skipContainer,String appId,String posId,SplashADListener adListener,int fetchDelay){
        // The SplashAD reports back through this activity's SplashADListener methods, and the
        // field keeps the instance referenced while the ad runs.
        splashAD = new SplashAD(activity,container,skipContainer,appId,posId,adListener,fetchDelay);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermissions() {
        // Lists only the permissions not yet granted. If none are missing the ad is shown at once;
        // otherwise the answer from the system dialog arrives in onRequestPermissionsResult under
        // code 1024.
        List<String> permissionList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionList.size() == 0) {
            showSplashAd(this, container, adClose, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 5000);
        } else {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or any other request code, opens this app's details page in Settings and
        // finishes the splash; for example, grantResults {GRANTED, DENIED} fails allGranted.
        if (requestCode == 1024 && allGranted(grantResults)) {
            showSplashAd(this, container, adClose, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 5000);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * An empty array passes, since the loop finds no denial.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A first call while not resumed only sets resumed and defers to onResume. For example, an ad
     * click pauses the activity (resumed becomes false), the dismiss then sets resumed to true,
     * and the next onResume sees true and calls back in to start MainActivity.
     */
    private void enterMain(){
        if(this.resumed){
            MainActivity.start(this);
            finish();
        }else {
            this.resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only when enterMain ran while the activity was paused, so the deferred entry
        // happens now.
        if(this.resumed){
            enterMain();
        }

        this.resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending skip or ad runnable so neither can start MainActivity after destroy.
        if(handler !=null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onADDismissed() {
        enterMain();
    }

    @Override
    public void onNoAD(int errorCode) {
        // Stops the skip runnable from also starting MainActivity while the fallback ad is
        // handled.
        adPending = false;
        NetHelper.addAdvertCount(1,0);
        NetHelper.getAdvert(1, new IResponse<AdInfo>() {
            @Override
            public void onData(AdInfo data) {
                handleAd(data);
            }

            void handleAd(final AdInfo info){
                if(info!=null&&!TextUtils.isEmpty(info.getData().getImgkurl())){//拿到图片链接，则进行背景替代
                    ImageView iv_bg = new ImageView(EnterActivity.this);
                    ImageLoaderUtil.displayImage(info.getData().getImgkurl(), iv_bg, R.mipmap.ic_refresh);
                    container.addView(iv_bg);
                    // Posted on the scheduleEnter handler, so onDestroy cancels it as well.
                    if(handler == null){
                        handler = new Handler();
                    }
                    // Held in a final local so the click listener cancels the post on the same
                    // handler it was posted to.
                    final Handler adHandler = handler;
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            MainActivity.start(EnterActivity.this);
                        }
                    };
                    // Unless the image is tapped first, the splash leaves for MainActivity after
                    // 4000 ms.
                    adHandler.postDelayed(runnable,4000L);
                    iv_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap cancels the timed exit and opens the link with request code
                            // 111; when that page closes, onActivityResult sees 111 and moves on
                            // to MainActivity.
                            adHandler.removeCallbacks(runnable);
                            CommonWebActivity.startForResult(EnterActivity.this, "",info.getData().getLinkurl(), true);
                        }
                    });
                }else {//直接去主界面
                    finish();
                    MainActivity.start(EnterActivity.this);
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failed fallback request also goes straight to MainActivity.
                finish();
                MainActivity.start(EnterActivity.this);
            }
        }  );

    }

    @Override
    public void onADPresent() {
        // Reveals the countdown label that onADTick updates.
        adClose.setVisibility(View.VISIBLE);
        //广告加载成功的回调
        NetHelper.addAdvertCount(1,1);
        // The ad now owns the exit through onADDismissed, so the skip runnable stands down.
        adPending = false;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Integer division shows whole seconds; for example, 4300 ms left reads 4s.
        adClose.setText(millisUntilFinished/1000+"s");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed and not passed to the super class, so back cannot leave the
        // splash.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 comes from the fallback ad's web page; any other result posts the skip again, which
        // only acts while adPending is still true.
        if(requestCode==111){
            finish();
            MainActivity.start(EnterActivity.this);
        }else {
            scheduleEnter();
        }
    }
}
