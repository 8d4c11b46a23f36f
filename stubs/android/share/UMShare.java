// Stand-in for the app's share helper on Umeng (share.UMShare). No platform SDK is here: every
// target hands the title, text and link to Android's share sheet.
package share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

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
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }
}
