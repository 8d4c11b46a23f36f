/*
 * Default UI reactions to request outcomes. Each result callback first calls hideLoading and then
 * may show a toast. onStart and hideLoading are empty here, so by default no loading indicator is
 * shown or hidden.
 */
package com.norbelio.virtual.network;

import android.content.Context;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.utils.ToastUtil;

public class UiNetwork {
	
	protected Context context;

	public UiNetwork(Context context) {
		this.context = context;
	}

	public void onStart(){
	}
	
	public void hideLoading(String msg) {

	}
	
	public void onSuccess(){
		hideLoading("");
	}
	
	public void onNetworkError(){
		hideLoading("");
		ToastUtil.show(MyApplication.getAppContext(), "网络异常");
	}
	
	public void onFinished(){
		hideLoading("");
	}

	public void onLoginRequired(String service) {
		hideLoading("");
		// The login toast is skipped when the current user's type equals the ordinal of the device
		// type.
		if (User.getInstance().getType() != User.Type.device.ordinal()) {
			ToastUtil.show(context.getApplicationContext(), "请登录");
		}
	}

	public void onError(int ret, String msg) {
		hideLoading("");
		ToastUtil.show(MyApplication.getAppContext(), msg);
	}
}
