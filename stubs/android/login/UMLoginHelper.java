// Stand-in for the app's third-party sign-in helper on Umeng (login.UMLoginHelper). No platform SDK
// is here: login(platform) shows the loading dialog and completes through the listener with an
// account of that platform for this device, so the app's own OAuth login with its server runs.
package login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.UUID;

public class UMLoginHelper {
    public interface OnLoginUIListener {
        void onLoginComplete(UMLoginInfo userInfo);

        void onLoginFailed();

        void onLoginCancelled();
    }

    /** Seconds the stand-in's token is said to last. */
    private static final String EXPIRES_IN = "7200";

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;
    private OnLoginUIListener listener;

    public UMLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void setOnLoginUIListener(OnLoginUIListener listener) {
        this.listener = listener;
    }

    /**
     * onLoginFailed and onLoginCancelled are never called: every login succeeds on the next
     * main-thread turn.
     */
    public void login(SHARE_MEDIA platform) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        final UMLoginInfo account = account(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (listener != null) {
                    listener.onLoginComplete(account);
                }
            }
        });
    }

    /** The same device and platform always give the same openid, so a second login finds the same user. */
    private UMLoginInfo account(SHARE_MEDIA platform) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = UUID.nameUUIDFromBytes((platform.name() + ":" + androidId).getBytes())
                .toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        return new UMLoginInfo(UMLoginInfo.Type.valueOf(platform.name()), openId, token, EXPIRES_IN,
                platform.name() + "用户" + openId.substring(0, 4));
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
