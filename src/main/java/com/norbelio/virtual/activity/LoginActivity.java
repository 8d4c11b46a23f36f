/*
 * Login screen that accepts a phone number with an SMS code, or a third-party login through QQ,
 * WeChat or Sina handled by UMLoginHelper. onCreate binds the views, fills the phone field from
 * the activity's preferences and wires the helper, and onClick dispatches each tap by view id.
 * Requesting a code starts a 60-second countdown: a Runnable on handler reposts itself every
 * second and shares isCountingDown and remainingSeconds with the click handler, and onDestroy
 * removes it. Both login paths end in onLoginSuccess. The phone-code path first saves the User
 * singleton through UserDao.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.LoginInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.customview.ConditionalButton;
import com.norbelio.virtual.dialog.DialogHelper;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import login.UMLoginHelper;
import login.UMLoginInfo;

public class LoginActivity extends BaseActivity implements UMLoginHelper.OnLoginUIListener {

	@Bind(R.id.phone)
	EditText phoneField;

	@Bind(R.id.ac_login_login)
	Button loginButton;

	@Bind(R.id.ac_login_qq)
	LinearLayout qqLayout;

	@Bind(R.id.ac_login_sina)
	LinearLayout sinaLayout;

	@Bind(R.id.ac_login_wx)
	LinearLayout wxLayout;

	@Bind(R.id.getcaptcha)
	TextView captchaTextView;

	@Bind(R.id.edit_code)
	EditText codeField;

	@Bind(R.id.img_clear_text)
	ImageView clearTextImage;

	private ConditionalButton conditionalButton;
	private UMLoginHelper umLoginHelper;
	private Dialog progressDialog;

	private static final int MAX_COUNTDOWN_SECONDS = 60;

	/**
	 * Set when a code request starts and cleared when the countdown reaches zero. While it is
	 * true, further taps on the code button are ignored.
	 */
	private boolean isCountingDown = false;

	/**
	 * Seconds left in the countdown. It is reset to 60 before each countdown and decremented once
	 * per tick.
	 */
	private int remainingSeconds = MAX_COUNTDOWN_SECONDS;

	private Handler handler = new Handler();

	/**
	 * Kept so onDestroy can remove any tick that is still pending.
	 */
	private Runnable countdownTask;

	/**
	 * Passes the "port" extra and request code 1. The context is cast to Activity, so any other
	 * Context type throws ClassCastException.
	 */
	public static void start(Context context, String port) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("port", port);
		((Activity)context).startActivityForResult(intent, 1);
	}

	@OnClick({R.id.ac_login_login, R.id.ac_login_wx,
			R.id.ac_login_qq, R.id.ac_login_sina, R.id.getcaptcha, R.id.img_clear_text})
	@Override
	public void onClick(View v) {
		// The register and forget ids arrive here through listeners set by hand in onCreate, not
		// through the binder.
		switch (v.getId()) {
			case R.id.img_clear_text:
				phoneField.setText("");
				break;
			case R.id.ac_login_login:
				submitLogin();
				break;
			case R.id.ac_login_qq:
				umLoginHelper.login(SHARE_MEDIA.QQ);
				break;
			case R.id.ac_login_wx:
				umLoginHelper.login(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.ac_login_sina:
				umLoginHelper.login(SHARE_MEDIA.SINA);
				break;
			case R.id.getcaptcha:
				onCaptchaButtonClick();
				break;
			case R.id.ac_login_register:
				RegisterActivity.start(this);
				break;
			case R.id.ac_login_forget:
				ForgetActivity.start(this);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);

		// Must run before any field access below, because phoneField and loginButton are null
		// until they are bound.
		ButterKnife.bind(this);
		findViewById(R.id.ac_login_register).setOnClickListener(this);
		findViewById(R.id.ac_login_forget).setOnClickListener(this);

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		// Shows the last stored number, or leaves the field blank when the key is absent.
		phoneField.setText(settings.getString("mobilephone", ""));

		conditionalButton = new ConditionalButton(loginButton);
		conditionalButton.addEditText(phoneField);
		umLoginHelper = new UMLoginHelper(this);
		umLoginHelper.setLoadingDialog(DialogHelper.createLoadingDialog(this, "登录中,请稍候~"));
		umLoginHelper.setOnLoginUIListener(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (umLoginHelper != null) {
			umLoginHelper.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown is removed before unbinding, so no pending tick can touch captchaTextView
		// after it is nulled.
		conditionalButton.clearEditTexts();
		handler.removeCallbacks(countdownTask);
		ButterKnife.unbind(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the helper first so the third-party SDK can finish its flow. A
		// successful register or forget then fills the phone field from the User singleton.
		umLoginHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RegisterActivity.REQUEST_CODE || requestCode == ForgetActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				phoneField.setText((User.getInstance().getMobile()));
			}
		}
	}

	@Override
	public void onLoginComplete(UMLoginInfo userInfo) {
		// A third-party result is exchanged with the server. Any data counts as success and runs
		// onLoginSuccess, and any error shows the failure toast.
		NetHelper.loginWithOAuth(this, userInfo, new IResponse<LoginInfo>() {
			@Override
			public void onData(LoginInfo response) {
				onLoginResponse(response);
			}

			private void onLoginResponse(LoginInfo info) {
				onLoginSuccess();
			}

			@Override
			public void onError(int code, String error) {
				onLoginFailed();
			}
		});
	}

	@Override
	public void onLoginFailed() {
		showToast("登录失败，请检测网络或重试");
	}

	@Override
	public void onLoginCancelled() {
		showToast("登录取消");
	}

	/**
	 * Reports device info, runs the app's login handling, broadcasts the "login_code" action for
	 * listeners elsewhere, then closes this screen.
	 */
	private void onLoginSuccess() {
		NetHelper.reportDeviceInfo();

		AppUtil.handleLogin(this);
		Intent intent = new Intent();
		intent.setAction("login_code");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Only the phone number is checked here: an empty number and an invalid number each get their
	 * own toast. The code is sent as typed.
	 */
	private void submitLogin() {
		final String phoneNumber = phoneField.getText().toString();
		final String code = codeField.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(this, "手机号码不能为空");
			return;
		} else if (!AppUtil.isValidPhoneNumber(phoneNumber)) {
			ToastUtil.show(this, "手机号码无效，请重新输入");
			return;
		}
		loginWithCode(phoneNumber, code);
	}


	private void onCaptchaButtonClick() {
		if (isCountingDown) {
			return;
		}

		final String phoneNumber = phoneField.getText().toString();

		if (!AppUtil.isValidPhoneNumber(phoneNumber)) {
			ToastUtil.show(this, "手机号码无效，请重新输入");
			return;
		}

		isCountingDown = true;
		captchaTextView.setSelected(true);
		captchaTextView.setText(remainingSeconds + "s");
		// The label set just above reads the value left by the previous countdown, so the reset
		// has to happen before the first tick.
		remainingSeconds = MAX_COUNTDOWN_SECONDS;

		sendCaptcha(phoneNumber);

		// The first tick runs at once. Trace: 60 becomes 59 and shows "已发送(59s)", then one tick
		// follows each second. The 60th tick brings the count to 0, which restores "重新获取", clears
		// the flag and stops the reposting.
		handler.post(countdownTask = new Runnable() {

			@Override
			public void run() {
				remainingSeconds--;

				if (remainingSeconds <= 0) {
					isCountingDown = false;
					captchaTextView.setSelected(false);
					captchaTextView.setText("重新获取");
				} else {
					captchaTextView.setText("已发送(" + remainingSeconds + "s)");
					handler.postDelayed(this, 1000);
				}
			}
		});
	}

	private void sendCaptcha(String phoneNumber) {
		NetHelper.sendVerifyCode(1, phoneNumber, new IResponse<StatusInfo>() {
			@Override
			public void onData(StatusInfo response) {
				onStatusResponse(response);
			}

			private void onStatusResponse(StatusInfo status) {

			}

			@Override
			public void onError(int code, String error) {
				// ends the countdown on its next tick
				remainingSeconds = 1;
				String[] result;
				// The text after the last full-width colon "：" is shown. A message without that
				// colon is shown whole, and an empty one shows nothing.
				if (!TextUtils.isEmpty(error)) {
					result = TextUtils.split(error, "：");
					ToastUtil.show(LoginActivity.this, result[result.length - 1]);
				}
			}
		});
	}


	private void loginWithCode(String phoneNumber, final String code) {
		NetHelper.loginOrRegisterByCode(phoneNumber, code, new IResponse<LoginInfo>() {
			@Override
			public void onData(LoginInfo response) {
				onLoginResponse(response);
			}

			private void onLoginResponse(LoginInfo info) {
				// A null response, or one without data, is treated as a server error and leaves
				// the user on this screen.
				if (info != null && info.getData() != null) {
					// 赋值数据到实体类里，然后保存到本地数据库
					User.getInstance().setType(User.Type.mobile.ordinal());
					User.getInstance().setLoginInfo(info.getData());
					// The login time is stored as epoch milliseconds converted to a string.
					User.getInstance().setLogintime(System.currentTimeMillis()+"");
					// The user is saved locally before onLoginSuccess finishes the activity.
					UserDao.getInstance().createOrUpdateUser(User.getInstance());
					onLoginSuccess();

				} else {
					ToastUtil.show(LoginActivity.this, "服务器数据出错，登录失败");
				}
			}

			@Override
			public void onError(int code, String error) {

				if (!TextUtils.isEmpty(error)) {
					String[] result;
					// Uses the same split as the code request: an error such as "A：B" toasts "B".
					// A second toast then shows the numeric code with the prefix "dev".
					result = TextUtils.split(error, "：");
					ToastUtil.show(LoginActivity.this, result[result.length-1]);
					ToastUtil.show(LoginActivity.this, "dev" + code);
				}
			}
			});
	}
}
