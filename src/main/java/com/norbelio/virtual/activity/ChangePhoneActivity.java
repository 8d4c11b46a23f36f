/*
 * Lets the user submit a new mobile number to the server. A text watcher keeps the clear icon and
 * the confirm button in step with whether the field has text. On success the number is stored on
 * the shared User instance and persisted, RESULT_OK is set for the caller, and the screen closes.
 * Server errors show the part of the message after its last full-width colon.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.customview.LeftTitleBar;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.ToastUtil;

public class ChangePhoneActivity extends BaseActivity {

    @Bind(R.id.titlebar)
    LeftTitleBar titlebar;
    @Bind(R.id.edit_phone)
    EditText editPhone;
    @Bind(R.id.iv_del)
    ImageView ivDel;
    @Bind(R.id.btn_ok)
    Button btnOk;

    /**
     * Enables the button on any text and disables it when the field becomes empty, so after each
     * edit the button is enabled exactly when the field is non-empty.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                ivDel.setVisibility(View.VISIBLE);
                btnOk.setEnabled(true);
            } else {
                ivDel.setVisibility(View.GONE);
                btnOk.setEnabled(false);
            }
        }
    };

    /**
     * The context must be an Activity, since it is cast to one; the request code comes back with
     * RESULT_OK after a successful change.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_change_phone);
        ButterKnife.bind(this);
        editPhone.addTextChangedListener(phoneWatcher);
        // The field starts empty and the watcher runs only on edits, so the button is disabled by
        // hand here.
        btnOk.setEnabled(false);
    }

    @Override
    @OnClick({R.id.iv_del, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                editPhone.setText("");
                btnOk.setEnabled(false);
                break;
            case R.id.btn_ok:
                // Final so the success callback stores the number that was actually sent, not
                // whatever the field holds when the reply arrives.
                final String phone = editPhone.getText().toString();
                NetHelper.setMobile(phone, new IResponse<StatusInfo>() {
                    @Override
                    public void onData(StatusInfo info) {
                        ToastUtil.show(ChangePhoneActivity.this, "修改成功");
                        // The in-memory User is updated before createOrUpdateUser so that the DAO
                        // persists the new number.
                        User.getInstance().setMobile(phone);
                        UserDao.getInstance().createOrUpdateUser(User.getInstance());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // show only the text after the last full-width colon
                        if (!TextUtils.isEmpty(message)) {
                            String[] parts = TextUtils.split(message, "：");
                            ToastUtil.show(ChangePhoneActivity.this, parts[parts.length - 1]);
                        }
                    }
                });
                break;
        }
    }
}
