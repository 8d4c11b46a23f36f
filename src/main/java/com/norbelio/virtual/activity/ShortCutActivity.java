/*
 * Launches a target app inside the VirtualCore environment from an intent whose extras carry a
 * user id and URI strings for a target intent and an optional splash intent; if the target cannot
 * be parsed, the activity just finishes. An app that is already running is launched at once.
 * Otherwise, for a user id above 0 a payment-results request chooses between launching and opening
 * this app's MainActivity, while user id 0 only needs the package to be launchable. A launch shows
 * a loading screen with a fetched notice and runs startTarget after 1000 ms; onDestroy cancels
 * that if the activity goes away first.
 */
package com.norbelio.virtual.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.TextView;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.GFInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.ToastUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.helper.utils.VLog;

import java.net.URISyntaxException;

public class ShortCutActivity extends BaseActivity {

    /**
     * Both intents are rebuilt from URI strings in onCreate; each stays null when its extra is
     * missing or fails to parse.
     */
    private Intent splashIntent;
    private Intent targetIntent;
    private Handler handler;
    private Runnable delayedLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintStatusBar(false);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing user id defaults to 0, which takes the branch without the payment check.
        int userId = intent.getIntExtra("_VA_|_user_id_", 0);
        String splash = intent.getStringExtra("_VA_|_splash_");
        String uri = intent.getStringExtra("_VA_|_uri_");

        if (splash != null) {
            try {
                splashIntent = Intent.parseUri(splash, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (uri != null) {
            try {
                targetIntent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        VLog.e("shortcut", "targetIntent = " + targetIntent);

        if (targetIntent == null) {
            finish();
        } else {
            final String packageName = targetIntent.getPackage();
            // finish only marks the activity for closing, so startTarget can still use it as a
            // context right afterwards.
            if (VirtualCore.get().isAppRunning(packageName, userId)) {
                finish();
                startTarget(userId);
                return;
            }
            if(userId > 0) {
                // The launch goes ahead only when the response reports code 0, status 1 or 2, and
                // a launchable package; any other answer sends the user to MainActivity instead.
                NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
                    @Override
                    public void onData(PaymentResultsInfo o) {
                        onPaymentResults((PaymentResultsInfo) o);
                    }

                    public void onPaymentResults(PaymentResultsInfo statusInfo) {
                        if(statusInfo != null) {
                            if(statusInfo.getData().getCode() == 0 && (statusInfo.getData().getStatus() == 1 || statusInfo.getData().getStatus() == 2) && VirtualCore.get().isPackageLaunchable(packageName)) {
                                setContentView(R.layout.activity_loading);
                                TextView notice = (TextView) findViewById(R.id.loading_notice);
                                NetHelper.getNotice(new IResponse<GFInfo>() {
                                    @Override
                                    public void onData(GFInfo o) {
                                        onGfInfo((GFInfo) o);
                                    }
                                    public void onGfInfo(GFInfo gfInfo) {
                                        if(gfInfo != null) {
                                            // The notice is filled in whenever its request
                                            // returns, independently of the delayed launch already
                                            // posted.
                                            notice.setText(gfInfo.getData()+"");
                                        }
                                    }
                                });
                                if(handler == null) {
                                    handler = new Handler();
                                }
                                // The runnable is kept in delayedLaunch so onDestroy can cancel
                                // it; the 1000 ms delay keeps the loading screen visible for that
                                // long.
                                handler.postDelayed(delayedLaunch = new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        startTarget(userId);
                                    }
                                }, 1000);
                            } else {
                                finish();
                                Intent aintent = new Intent(Intent.ACTION_MAIN);
                                // NEW_TASK together with RESET_TASK_IF_NEEDED opens the app's
                                // launcher entry as a fresh or reset task while this activity
                                // closes.
                                aintent.setComponent(new ComponentName("com.norbelio.virtual", "com.norbelio.virtual.activity.MainActivity"));
                                aintent.addCategory(Intent.CATEGORY_LAUNCHER);
                                aintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                aintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(aintent);
                            }
                        }
                    }
                }, new UiNetwork(ShortCutActivity.this) {
                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        finish();
                        Intent aintent = new Intent(Intent.ACTION_MAIN);
                        aintent.setComponent(new ComponentName("com.norbelio.virtual", "com.norbelio.virtual.activity.MainActivity"));
                        aintent.addCategory(Intent.CATEGORY_LAUNCHER);
                        aintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        aintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(aintent);
                    }
                });
            } else {
                // Without a payment check, a launchable package gets the same loading screen and
                // delayed launch, and an uninstalled one shows a toast and opens MainActivity.
                if(VirtualCore.get().isPackageLaunchable(packageName)) {
                    setContentView(R.layout.activity_loading);
                    TextView notice = (TextView) findViewById(R.id.loading_notice);
                    NetHelper.getNotice(new IResponse<GFInfo>() {
                        @Override
                        public void onData(GFInfo info) {
                            onGfInfo(info);
                        }

                        public void onGfInfo(GFInfo gfInfo) {
                            if(gfInfo != null) {
                                notice.setText(gfInfo.getData()+"");
                            }
                        }
                    });
                    if(handler == null) {
                        handler = new Handler();
                    }
                    handler.postDelayed(delayedLaunch = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startTarget(userId);
                        }
                    }, 1000);
                } else {
                    finish();
                    ToastUtil.show(this, "您已卸载了该应用，请重新添加");
                    Intent aintent = new Intent(Intent.ACTION_MAIN);
                    aintent.setComponent(new ComponentName("com.norbelio.virtual", "com.norbelio.virtual.activity.MainActivity"));
                    aintent.addCategory(Intent.CATEGORY_LAUNCHER);
                    aintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    aintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(aintent);
                }
            }
        }
    }

    private void startTarget(int userId) {
        // setSelector exists from API 15 on; clearing any selector makes the intent resolve by its
        // own component and data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            targetIntent.setSelector(null);
        }
        // With no splash, the target is started for the given user through VActivityManager and
        // any failure is only logged. With a splash, the target and the user id travel as extras
        // of the splash intent, and the splash intent is started instead.
        if (splashIntent == null) {
            try {
                VActivityManager.get().startActivity(targetIntent, userId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            splashIntent.putExtra(Intent.EXTRA_INTENT, targetIntent);
            splashIntent.putExtra("android.intent.extra.CC", userId);
            startActivity(splashIntent);
        }

    }

    private final VirtualCore.UiCallback uiCallback = new VirtualCore.UiCallback() {
        @Override
        public void onAppOpened(String packageName, int userId) throws RemoteException {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels a launch still waiting on the handler, so it never runs after this activity is
        // gone.
        if(handler != null) {
            handler.removeCallbacks(delayedLaunch);
            handler = null;
        }
        super.onDestroy();
    }

}
