/*
 * Resets a password from a phone number, a new password and a verification code. Clicks wired by
 * the view binder arrive at onClick, which dispatches by view id. requestCaptcha checks the phone,
 * asks NetHelper to send a code, and runs a once-a-second countdown on handler that blocks new
 * requests until it ends. submit checks the inputs in order and then calls resetPassword, whose
 * success stores the phone, calls relogin and finishes. The screen is started for a result under
 * REQUEST_CODE.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.customview.ConditionalButton;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ToastUtil;

public class ForgetActivity extends BaseActivity {
    /**
     * Passed by start to startActivityForResult, so the caller's onActivityResult sees 456 when
     * this screen finishes.
     */
    public static final int REQUEST_CODE = 456;
    @Bind(R.id.phone)
    EditText phoneInput;
    @Bind(R.id.password)
    EditText passwordInput;
    @Bind(R.id.eye)
    ImageView eyeView;
    @Bind(R.id.edit_code)
    EditText captchaInput;
    @Bind(R.id.getcaptcha)
    TextView captchaButton;
    @Bind(R.id.ac_forget_modify)
    Button modifyButton;

    private ConditionalButton conditionalButton;

    /**
     * Created with the activity on the main thread, so its posts run there and may touch the
     * views.
     */
    private Handler handler  = new Handler();
    private Runnable countdownRunnable;
    private static final int CAPTCHA_COUNTDOWN_SECONDS = 60;
    /**
     * True from a sent request until the countdown reaches zero; requestCaptcha ignores taps in
     * the meantime.
     */
    private boolean countingDown = false;
    private int remainingSeconds = CAPTCHA_COUNTDOWN_SECONDS;

    /**
     * The context must be an Activity or the cast throws.
     */
    public static void start(Context context){
        final Intent intent = new Intent(context, ForgetActivity.class);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget);
        ButterKnife.bind(this);
        conditionalButton = new ConditionalButton(modifyButton);
        conditionalButton.addEditText(phoneInput);
        conditionalButton.addEditText(passwordInput);
        conditionalButton.addEditText(captchaInput);
    }

    @OnClick({R.id.ac_forget_modify, R.id.getcaptcha, R.id.eye})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ac_forget_modify:
                submit();
                break;
            case R.id.getcaptcha:
                requestCaptcha();
                break;
            case R.id.eye:
                togglePasswordVisibility();
                break;
            default:
                break;
        }
    }

    private void togglePasswordVisibility(){
        // The eye's selected state means the password shows as plain text: unselected switches to
        // plain, and selected switches back to masked.
        final boolean selected = eyeView.isSelected();
        if(!selected){//显示明文密码
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        eyeView.setSelected(!selected);
       // Puts the cursor back at the end of the text after the input type changes.
       passwordInput.setSelection(passwordInput.getText().length());
    }

    private void requestCaptcha() {
        if(!countingDown){
            final String phone = phoneInput.getText().toString();
            // An invalid number shows a toast and starts no countdown.
            if(!AppUtil.isValidPhoneNumber(phone)) {
                ToastUtil.show(this,"手机号码无效，请重新输入");
               return;
            }
            countingDown = true;
            captchaButton.setSelected(true);
            captchaButton.setText(remainingSeconds+"s");
            // Trace: the first post runs at once and shows 59s, then each 1000 ms step drops one;
            // the 60th run reaches 0, clears countingDown and resets the label.
            remainingSeconds = CAPTCHA_COUNTDOWN_SECONDS;
            sendCaptchaRequest(phone);
            // The runnable is kept in countdownRunnable so onDestroy can remove it.
            handler.post(countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    --remainingSeconds;
                    if(remainingSeconds<=0){
                        countingDown = false;
                        captchaButton.setSelected(false);
                        captchaButton.setText("重新获取");
                    }else {
                        captchaButton.setText("已发送("+remainingSeconds+"s)");
                        handler.postDelayed(this,1000);
                    }

                }
            });
        }

    }

    /**
     * Checks run in order (phone empty, phone invalid, password empty, captcha empty) and only the
     * first failure is toasted; resetPassword is called only when all of them pass.
     */
    private void submit() {
        final String phone=phoneInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String captcha = captchaInput.getText().toString();
        boolean validInput = false;

        if(TextUtils.isEmpty(phone)){
            ToastUtil.show(this,"手机号不能为空");
        }
        else if(!AppUtil.isValidPhoneNumber(phone)) {
            ToastUtil.show(this,"手机号码无效，请重新输入");
        }else if(TextUtils.isEmpty(password)){
            ToastUtil.show(this,"密码不能为空");
        }else if(TextUtils.isEmpty(captcha)){
            ToastUtil.show(this,"验证码不能为空");
        }else{
            validInput = true;
        }
        if(validInput) {
            resetPassword(phone, password, captcha);
        }
    }

    private void sendCaptchaRequest(final String mobile){
        NetHelper.sendVerifyCode(2, mobile, new IResponse<StatusInfo>() {
            @Override
            public void onData(StatusInfo data) {
                handleStatus(data);
            }

            // A successful send does nothing further, and the countdown already running keeps its
            // course.
            void handleStatus(StatusInfo statusInfo){
            }

            @Override
            public void onError(int errorCode, String msg) {
                //下一次计时即结束倒计时
                remainingSeconds = 1;
                super.onError(errorCode, msg);
            }
        });

    }

    private void resetPassword(final String phone,String password,String code){
        NetHelper.resetPassword(phone, password, code, new IResponse<StatusInfo>() {
            @Override
            public void onData(StatusInfo data) {
                handleStatus(data);
            }

            void handleStatus(StatusInfo statusInfo){
                // On success the phone is stored on the User instance before relogin. The server
                // message is then toasted with the application context, since the activity
                // finishes right after.
                User.getInstance().setMobile(phone);
                AppUtil.relogin(ForgetActivity.this);
                ToastUtil.show(getApplicationContext(), statusInfo.getMsg());
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    // Shows only the text after the last full-width colon, so "E1：text" shows
                    // "text"; a message without one is shown whole, and an empty one shows
                    // nothing.
                    String[] words = TextUtils.split(msg,"：");
                    ToastUtil.show(ForgetActivity.this, words[words.length-1]);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a pending countdown tick, so none runs after the screen is gone.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
