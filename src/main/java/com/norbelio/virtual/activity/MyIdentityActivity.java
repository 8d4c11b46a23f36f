/*
 * Shows the signed-in user's avatar, nickname and mobile number from the User singleton and lets
 * the user change them or log out. Taps on the rows open child screens for result.
 * onActivityResult then marks the user for refresh and either re-reads the changed value from User
 * or drives the avatar flow. In that flow a camera or gallery image goes to a square crop, and the
 * cropped bitmap comes back in the result extras, is written to Configure.aCameraFielUrl, shown at
 * once and uploaded. A successful upload stores the new URL, persists the user and broadcasts the
 * change.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.AvatarInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.customview.LeftTitleBar;
import com.norbelio.virtual.dialog.DialogHelper;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.Configure;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyIdentityActivity extends BaseActivity {

    @Bind(R.id.titlebar)                   LeftTitleBar        titleBar;
    @Bind(R.id.myidentity_header)          ImageView           myidentityHeader;
    @Bind(R.id.layout_header)              LinearLayout        layoutHeader;
    @Bind(R.id.myidentity_nickname)        TextView            myidentityNickname;
    @Bind(R.id.layout_nickname)            LinearLayout        layoutNickname;
    @Bind(R.id.myidentity_phone)           EditText            myidentityPhone;
    @Bind(R.id.layout_phone)               RelativeLayout      layoutPhone;
    @Bind(R.id.myidentity_logout)          TextView            myidentityLogout;
    @Bind(R.id.mobile_title)               TextView            mobileTitle;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_PASSWORD has no case of its own, so its result only sets the refresh flag.
     */
    private static final int REQUEST_CAMERA   = 1;//拍照
    private static final int REQUEST_GALLERY  = 2;//选择图片
    private static final int REQUEST_CROP     = 22;//裁剪
    private static final int REQUEST_NICKNAME = 3;
    private static final int REQUEST_PASSWORD = 4;
    private static final int REQUEST_PHONE    = 5;


    /**
     * The context must be an Activity or the cast throws ClassCastException; the screen is started
     * for result with request code 1, the value of REQUEST_CAMERA.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, MyIdentityActivity.class);
        ((Activity) context).startActivityForResult(i, REQUEST_CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_myidentity);
        ButterKnife.bind(this);
        // layout_password has no @Bind field or @OnClick entry, so it gets the activity itself as
        // listener here; that needs the activity to be a View.OnClickListener, as the @Override on
        // onClick shows.
        findViewById(R.id.layout_password).setOnClickListener(this);
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed child result is ignored, including a cancelled crop.
        if (resultCode == RESULT_OK) {
            //设置需要重新拉取用户信息
            User.getInstance().setIsNeedRefresh(true);

            // Nickname and phone are not passed back in the Intent; the screen shows whatever the
            // User singleton holds once the child screen returns.
            if (requestCode == REQUEST_NICKNAME) {
                myidentityNickname.setText(User.getInstance().getNickname());
            } else if (requestCode == REQUEST_PHONE) {
                myidentityPhone.setText(User.getInstance().getMobile());
            } else {
                switch (requestCode) {
                    case REQUEST_CAMERA://相机裁剪
                        // The crop reads the image file at Configure.aCameraFielUrl, the same path
                        // saveBitmapToFile later overwrites with the cropped bitmap.
                        cropImage(Uri.fromFile(new File(Configure.aCameraFielUrl)));
                        break;

                    case REQUEST_GALLERY://图库裁剪
                        // When the gallery returns no Intent, data.getData() throws, the exception
                        // is logged and no crop starts.
                        try {
                            cropImage(data.getData());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;

                    case REQUEST_CROP://剪裁之后
                        if (data != null) {
                            uploadCroppedAvatar(data);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    private void loadUserInfo() {
        ImageLoaderUtil.displayImage(User.getInstance().getIconUrl(), myidentityHeader, R.mipmap.ic_img_default);
        myidentityNickname.setText(User.getInstance().getNickname());
        myidentityPhone.setText(User.getInstance().getMobile());
        if (User.getInstance().getType() != User.Type.mobile.ordinal()) {
        }
        // Users of the device type get no logout entry; every other type keeps it visible.
        if (User.getInstance().getType() == User.Type.device.ordinal()) {
            myidentityLogout.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick({R.id.layout_header, R.id.layout_nickname, R.id.layout_phone, R.id.myidentity_logout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_header:
                DialogHelper.showChangeHeaderDialog(this, REQUEST_CAMERA, REQUEST_GALLERY);
                break;
            case R.id.layout_nickname:
                ChangeNickNameActivity.start(this, REQUEST_NICKNAME);
                break;
            case R.id.layout_phone:
                ChangePhoneActivity.start(this,REQUEST_PHONE);
                break;
            case R.id.layout_password:
                ChangePasswordActivity.start(this, REQUEST_PASSWORD);
                break;
            // Logout clears the User singleton, broadcasts the login_code action to any receiver
            // registered for it, then closes this screen.
            case R.id.myidentity_logout:
                User.getInstance().recycleUser();
                Intent intent = new Intent();
                intent.setAction("login_code");
                MyIdentityActivity.this.sendBroadcast(intent);
                finish();
                break;
        }
    }

    public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square 72 by 72 crop; return-data true makes the crop screen put the bitmap
        // itself into the result extras under the key data, which uploadCroppedAvatar reads.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 72);
        intent.putExtra("outputY", 72);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void uploadCroppedAvatar(Intent data) {
        Bundle extras = data.getExtras();
        // Without extras nothing happens and the old avatar stays shown.
        if (extras != null) {
            Bitmap headBitmap = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(null, headBitmap);
            saveBitmapToFile(headBitmap);
            // The cropped picture is shown before the upload answers, and neither the failure
            // branch nor onError puts the previous image back.
            myidentityHeader.setImageDrawable(drawable);

            NetHelper.uploadAvatar(new IResponse<AvatarInfo>() {
                @Override
                public void onData(AvatarInfo data) {
                    handleAvatarResponse(data);
                }

                public void handleAvatarResponse(AvatarInfo info) {
                    // Only a ret equal to NetConst.STATUS_OK counts as success. In that case the
                    // new URL goes into User, the user is saved through UserDao and a
                    // modify_user_info broadcast tells listening screens to refresh.
                    if (info.getRet() == NetConst.STATUS_OK) {
                        ToastUtil.show(MyIdentityActivity.this, "头像上传成功");
                        User.getInstance().setIconUrl(info.getData().getUrl());
                        UserDao.getInstance().createOrUpdateUser(User.getInstance());

                        //发送更新用户信息的广播
                        Intent intent = new Intent();
                        intent.setAction("modify_user_info");
                        MyIdentityActivity.this.sendBroadcast(intent);
                    } else {
                        ToastUtil.show(MyIdentityActivity.this, "头像上传失败");
                    }
                }

                @Override
                public void onError(int errorNo, String strMsg) {
                    ToastUtil.show(MyIdentityActivity.this, strMsg);
                }
            });
        }
    }

    /**
     * Overwrites the file at Configure.aCameraFielUrl with a PNG. The quality value 100 has no
     * effect for PNG, which is lossless. I/O errors are only logged; a file that cannot be opened
     * is left as it was.
     */
    public void saveBitmapToFile(Bitmap bitmap) {
        File file = new File(Configure.aCameraFielUrl);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // compress writes the whole PNG through the stream; flush and close each sit in their own
        // try, so a flush failure still lets close run.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        try {
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
