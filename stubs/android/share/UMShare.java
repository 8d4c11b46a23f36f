// Stand-in for the app's share helper on Umeng (share.UMShare). No platform SDK is here: every
// target hands the title, text and link to Android's share sheet.
package share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.norbelio.virtual.utils.AppUtil;
import com.umeng.socialize.media.UMImage;

public class UMShare {
    private final Context context;

    public UMShare(Context context) {
        this.context = context;
    }

    /** The share sheet opens at once, so there is nothing to wait for and the dialog is not shown. */
    public void setLoadingDialog(Dialog loadingDialog) {
    }

    public void shareToWeChat(String text, String url, String title, UMImage image) {
        share(title, text, url);
    }

    public void shareToQQ(String text, String url, String title, UMImage image) {
        share(title, text, url);
    }

    public void shareToWeChatCircle(String title, String text, String url, UMImage image) {
        share(title, text, url);
    }

    private void share(String title, String text, String url) {
        AppUtil.shareText(context, title, text + "\n" + url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }
}
