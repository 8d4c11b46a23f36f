/*
 * Static helpers that build and show the app's dialogs: a yes/no prompt, a bottom share sheet, a
 * photo source picker, a version-check notice, an update prompt, a loading dialog and an action
 * sheet. Five of them create an AlertDialog, show it, then replace its window content with a
 * custom layout on a transparent background and wire buttons that dismiss it. The share sheet gets
 * its click handlers only after a NetHelper response arrives. The picker returns its result
 * through the caller's request codes, and the loading and action sheet helpers return their dialog
 * for the caller to show.
 */
package com.norbelio.virtual.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelio.virtual.AppUpgrade;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.GFInfo;
import com.norbelio.virtual.beans.ShareInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.Configure;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.base.BaseDialog;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import share.UMShare;

/**
 * Holds no state; every method is static and works on the Context passed in.
 */
public class DialogHelper {

    /**
     * Shows a non-cancelable prompt, so back presses and outside taps cannot close it; each button
     * runs its listener, if one was given, and then dismisses.
     */
    public static void showYesNoDialog(Context context, String content,
                                       final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first created on show, which would replace a custom view set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_yesno);

        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        tvContent.setText(content);

        window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the sheet at once, before any request answers, so taps on the four targets do
     * nothing until the NetHelper callback attaches listeners. A typeId of -1 shares the app
     * itself with a URL from the server; any other typeId fetches share text for the pair typeId
     * and id. imagePath is used only as the shareToWeChatCircle image in that second branch.
     */
    public static AlertDialog showShareDialog(final Context context, final UMShare umShare, final int typeId,
                                              final int id, final String imagePath) {
        // The loading dialog is only created and handed to umShare here; this method never shows
        // or dismisses it.
        final Dialog loadingDialog = createLoadingDialog(context, "分享中,请稍候~");
        umShare.setLoadingDialog(loadingDialog);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_share);
        // Bottom gravity plus full width and wrapped height makes the sheet span the bottom edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.shareDialogStyle);

        final TextView wxView = (TextView) window.findViewById(R.id.dialog_share_wx);
        final TextView qqView = (TextView) window.findViewById(R.id.dialog_share_qq);
        final TextView wxCircleView = (TextView) window.findViewById(R.id.dialog_share_wx_circle);
        final TextView moreView = (TextView) window.findViewById(R.id.dialog_share_more);

        if (typeId == -1) {//分享多开神器本身，链接从服务器获取
            NetHelper.getGfUrl(new IResponse<GFInfo>() {
                @Override
                public void onData(GFInfo object) {
                    showGfInfo(object);
                }

                public void showGfInfo(GFInfo gfInfo) {
                    final String GFURL = gfInfo.getData();
                    final String url = !GFURL.startsWith("http://") ? "http://" + GFURL : GFURL;
                    wxView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 设置微信好友分享内容
                            umShare.shareToWeChat("大号小号工作号\n一部手机多个账号同时登陆！", url,
                                    "多开神器", new UMImage(context, R.mipmap.ic_launcher));
                            // Each target dismisses the sheet right after handing the share to
                            // umShare.
                            dialog.dismiss();
                        }
                    });
                    qqView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umShare.shareToQQ("大号小号工作号\n一部手机多个账号同时登陆！", url,
                                    "多开神器", new UMImage(context, R.mipmap.ic_launcher));
                            dialog.dismiss();
                        }
                    });
                    wxCircleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umShare.shareToWeChatCircle("大号小号工作号\n一部手机多个账号同时登陆！",
                                    "大号小号工作号\n一部手机多个账号同时登陆！", url,
                                    new UMImage(context, R.mipmap.ic_launcher));
                            dialog.dismiss();
                        }
                    });
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This option passes the title and URL to AppUtil.shareText rather
                            // than to umShare.
                            AppUtil.shareText(context, "多开神器", url);
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {//应用模块
            NetHelper.getShareInfo(typeId, id, new IResponse<ShareInfo>() {
                @Override
                public void onData(ShareInfo object) {
                    showShareInfo(object);
                }

                // One listener serves both friend targets and picks the method by comparing v with
                // wxView, so any view other than wxView goes to shareToQQ.
                public void showShareInfo(final ShareInfo shareInfo) {
                    // 点击QQ好友或微信好友图标
                    View.OnClickListener friendShare = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = shareInfo.getData().getContent();
                            int index = content.indexOf("http:");
                            String url;
                            String title;
                            if (index != -1) {
                                url = content.substring(index);
                                index = url.indexOf("】");
                                url = index != -1 ? url.substring(0, index) : url;
                                index = content.indexOf("，");
                                title = shareInfo.getData().getTitle();
                                if (index > 0) {
                                    title = content.substring(0, index - 1);
                                    content = content.substring(index + 1, content.length());
                                }
                            } else {
                                // Only the literal http: is searched, so without it the whole
                                // content serves as the URL and the server title is used.
                                url = content;
                                title = shareInfo.getData().getTitle();
                            }
                            if (v == wxView) {
                                umShare.shareToWeChat(content, url, title,
                                        new UMImage(context, R.mipmap.ic_launcher));
                            } else {
                                umShare.shareToQQ(content, url, title,
                                        new UMImage(context, R.mipmap.ic_launcher));
                            }
                            dialog.dismiss();
                        }
                    };
                    qqView.setOnClickListener(friendShare);
                    wxView.setOnClickListener(friendShare);

                    // 点击微信朋友圈图标
                    wxCircleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same URL extraction as the friend targets but with no title split;
                            // the share gets the server title, the untouched content and imagePath
                            // as its image.
                            String content = shareInfo.getData().getContent();
                            int index = content.indexOf("http:");
                            String url = index != -1 ? content.substring(index) : content;
                            index = url.indexOf("】");
                            url = index != -1 ? url.substring(0, index) : url;

                            umShare.shareToWeChatCircle(shareInfo.getData().getTitle(),
                                    shareInfo.getData().getContent(), url, new UMImage(context,
                                            imagePath));
                            dialog.dismiss();
                        }
                    });

                    // 点击更多选项图标
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares the server title and the full content as plain text.
                            AppUtil.shareText(context, shareInfo.getData().getTitle(),
                                    shareInfo.getData().getContent());
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        // Returned before any response arrives, so the caller can dismiss it.
        return dialog;
    }


    /**
     * Shows a bottom sheet offering camera, gallery or cancel. context must be an Activity,
     * because results come back through startActivityForResult with the given request codes; any
     * other context makes the cast throw ClassCastException.
     */
    public static void showChangeHeaderDialog(final Context context, final int cameraRequestCode, final int photoRequestCode) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_changeheader);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.shareDialogStyle);
        // 拍照
        window.findViewById(R.id.dch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to Configure.aCameraFielUrl. The caller
                // reads it from there when cameraRequestCode returns.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Configure.aCameraFielUrl)));
                ((Activity) context).startActivityForResult(intent, cameraRequestCode);
                // Dismissed right after launching, so the sheet is gone when the activity result
                // comes back.
                dialog.dismiss();
            }
        });
        // 从相册选择
        window.findViewById(R.id.dch_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                ((Activity) context).startActivityForResult(intent, photoRequestCode);
                dialog.dismiss();
            }
        });
        // 取消
        window.findViewById(R.id.dch_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable checking message while appUpgrade.checkVersion runs, then closes it:
     * after 1000 ms when no update exists, at once when an upgrade is required.
     */
    public static void showCheckUpdateDialog(final Context context, AppUpgrade appUpgrade) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_check_update);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        final TextView contentView = (TextView) window.findViewById(R.id.content);
        contentView.setText("正在检测最新版本...");
        appUpgrade.checkVersion(new AppUpgrade.OnCheckVersionListener() {
            @Override
            public void onNoUpdate() {
                contentView.setText("当前已经是最新版本");
                // new Handler() binds to the Looper of the thread that runs this callback, so
                // onNoUpdate has to be called on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 1000);
            }

            @Override
            public void onUpgradeRequired() {
                // No message is shown for this case; the dialog simply closes.
                dialog.dismiss();
            }
        });
    }

    /**
     * Works like showYesNoDialog with the dialog_update layout; a null or empty desc leaves
     * tv_content with whatever text the layout gives it.
     */
    public static void showUpdateDialog(Context context, String desc,
                                        final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_update);

        if (!TextUtils.isEmpty(desc)) {
            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            tvContent.setText(desc);
        }

        window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog
                        .dismiss();
            }
        });
    }

    /**
     * @param msg 对话框中的msg
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        // The layout is inflated without a parent, and the view with id dialog_view is the one set
        // as the dialog content.
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.load_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        /*
         设置cancelable为false时，需要对其进行关闭，否则将导致dialog一直存在
        */
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用"返回键"取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        // Returned without being shown, so showing it is the caller's job.
        return loadingDialog;

    }

    /**
     * actionSheetDialog
     *
     * @return dialog
     */
    public static BaseDialog showActionSheetDialog(Context context, String title, String[] items, OnOperItemClickL onOperItemClickL) {
        // The sheet is only built and configured here; the caller must call show() on the returned
        // dialog.
        final ActionSheetDialog dialog = new ActionSheetDialog(context, items, null);
        // A null or empty title hides the title instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            dialog.isTitleShow(false);
        } else {
            dialog.title(title);
        }
        dialog.setOnOperItemClickL(onOperItemClickL);
        return dialog;
    }
}
