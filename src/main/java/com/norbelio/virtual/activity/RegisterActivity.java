/*
 * Registers a new account from a phone number, password and SMS captcha, then returns RESULT_OK to
 * the activity that started it. Clicks on the register, captcha and eye views all come through
 * onClick and are told apart by view id. Requesting a captcha checks the phone, sends the request
 * and starts a per-second countdown run by countdownRunnable on the main handler; further requests
 * are ignored until it ends, and a send error cuts it short. Submitting checks the fields in order
 * and calls the register service, saving the returned mobile and user id in the shared User before
 * finishing.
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
import com.norbelio.virtual.beans.RegisterInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.customview.ConditionalButton;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ToastUtil;

public class RegisterActivity extends BaseActivity {

    @Bind(R.id.phone) EditText phoneEditText;
    @Bind(R.id.password) EditText pwdEditText;
    @Bind(R.id.eye) ImageView eyeImageView;
    @Bind(R.id.edit_code) EditText captchaEditText;
    @Bind(R.id.getcaptcha) TextView getcaptchaTextView;
    @Bind(R.id.ac_register_register) Button registerButton;

    private static final int COUNTDOWN_SECONDS = 60;
    private Handler handler = new Handler();
    private boolean countingDown = false;
    private int countdown = COUNTDOWN_SECONDS;
    private Runnable countdownRunnable;
    private ConditionalButton conditionalButton;
    public static final int REQUEST_CODE = 123;

    /**
     * The context must be an Activity, since the result comes back to it under REQUEST_CODE; any
     * other context throws ClassCastException here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        ButterKnife.bind(this);
        // The register button and the three inputs are handed to ConditionalButton, and those
        // registrations are released in onDestroy.
        conditionalButton = new ConditionalButton(registerButton);
        conditionalButton.addEditText(phoneEditText);
        conditionalButton.addEditText(pwdEditText);
        conditionalButton.addEditText(captchaEditText);
    }

    @Override
    protected void onDestroy() {
        // Removing countdownRunnable stops pending ticks from touching views after ButterKnife has
        // unbound them.
        conditionalButton.clearEditTexts();
        handler.removeCallbacks(countdownRunnable);
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    @OnClick({R.id.ac_register_register, R.id.getcaptcha, R.id.eye})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_register_register :
                submitRegister();
                break;
            case R.id.getcaptcha :
                fetchCaptcha();
                break;
            case R.id.eye :
                togglePasswordVisibility();
                break;
        }
    }

    private void togglePasswordVisibility() {
        // The eye's selected state mirrors whether the password is shown: unselected switches to
        // plain text, and selected switches back to hidden.
        boolean selected = eyeImageView.isSelected();
        if (!selected) {
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        eyeImageView.setSelected(!selected);
        // Puts the cursor at the end of the text after the input type changes.
        pwdEditText.setSelection(pwdEditText.getText().length());
    }

    private void fetchCaptcha() {
        // While a countdown runs, taps on the captcha view do nothing.
        if (!countingDown) {
            String phone = phoneEditText.getText().toString();
            if (!AppUtil.isValidPhoneNumber(phone)) {
                ToastUtil.show(this, "手机号码无效，请重新输入");
                return;
            }
            countingDown = true;
            getcaptchaTextView.setSelected(true);
            getcaptchaTextView.setText(countdown + "s");
            // countdown is reset to 60 here, so a countdown cut short by an error starts again
            // from the full length on the next request.
            countdown = COUNTDOWN_SECONDS;

            sendCaptcha(phone);

            // The first run is immediate and each later run comes 1000 ms after the last. Starting
            // from 60, it shows 59s at once and 58s a second later; on the 60th run, about 59
            // seconds in, it reaches 0, clears countingDown and shows the retry label without
            // reposting.
            handler.post(countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    --countdown;
                    if (countdown <= 0) {
                        countingDown = false;
                        getcaptchaTextView.setSelected(false);
                        getcaptchaTextView.setText("重新获取");
                    } else {
                        getcaptchaTextView.setText("已发送(" + countdown + "s)");
                        handler.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    private void submitRegister() {
        String phone = phoneEditText.getText().toString();
        String pwd = pwdEditText.getText().toString();
        String captcha = captchaEditText.getText().toString();

        // Checks run in order, so only the first failure is shown; register is called only when
        // every check passes.
        boolean willNext = true;

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(RegisterActivity.this, "手机号不能为空");
            willNext = false;
        } else if (!AppUtil.isValidPhoneNumber(phone)) {
            ToastUtil.show(this, "手机号码无效，请重新输入");
            willNext = false;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(RegisterActivity.this, "密码不能为空");
            willNext = false;
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(RegisterActivity.this, "验证码不能为空");
            willNext = false;
        }
        if (willNext) {
            register(phone, pwd, captcha);
        }
    }

    private void register(String phone, String pwd, String captcha) {
        NetHelper.register(phone, pwd, captcha, new IResponse<RegisterInfo>() {
            @Override
            public void onData(RegisterInfo info) {
                onRegistered(info);
            }

            public void onRegistered(RegisterInfo registerInfo) {
                // The response's data must be present. Its mobile and user id are saved into the
                // shared User before the activity returns RESULT_OK and closes.
                User.getInstance().setMobile(registerInfo.getData().getMobile());
                User.getInstance().setUserId(registerInfo.getData().getUserid());
                showToast("注册成功，请登录");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void sendCaptcha(String phone) {
        NetHelper.sendVerifyCode(1, phone, new IResponse<StatusInfo>() {
            @Override
            public void onData(StatusInfo info) {
                onCaptchaSent(info);
            }

            public void onCaptchaSent(StatusInfo statusInfo) {
            }

            @Override
            public void onError(int statusCode, String response) {
                // Setting countdown to 1 makes the next tick drop it to 0, which ends the
                // countdown within a second so the user can request again.
                countdown = 1;
                if (!TextUtils.isEmpty(response)) {
                    // Shows the text after the last full-width colon: a response of "code：text"
                    // shows "text". Without a colon, the whole response is shown.
                    String errMsges[] = TextUtils.split(response, "：");
                    ToastUtil.show(RegisterActivity.this, errMsges[errMsges.length - 1]);
                }
            }
        });
    }
}
