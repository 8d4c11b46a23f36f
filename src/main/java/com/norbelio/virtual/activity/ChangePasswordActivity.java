/*
 * Lets the user change their password by entering the old one and then the new one twice. Each
 * field gets its own ClearIconWatcher, which shows or hides that field's clear icon. All three
 * fields are registered with a ConditionalButton that wraps the confirm button. On confirm the two
 * new entries must match exactly, or a toast is shown and nothing is sent. Otherwise the old and
 * new passwords go to the server, and success closes the screen.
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
import com.norbelio.virtual.customview.ConditionalButton;
import com.norbelio.virtual.customview.LeftTitleBar;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.ToastUtil;

public class ChangePasswordActivity extends BaseActivity {

    @Bind(R.id.titlebar)
    LeftTitleBar titlebar;
    @Bind(R.id.edit_oldpw)
    EditText editOldpw;
    @Bind(R.id.iv_del_oldpw)
    ImageView ivDelOldpw;
    @Bind(R.id.edit_newpw)
    EditText editNewpw;
    @Bind(R.id.iv_del_newpw)
    ImageView ivDelNewpw;
    @Bind(R.id.edit_newpw2)
    EditText editNewpw2;
    @Bind(R.id.iv_del_newpw2)
    ImageView ivDelNewpw2;
    @Bind(R.id.btn_ok)
    Button btnOk;

    private ConditionalButton conditionalButton;

    /**
     * The context is cast to Activity, so callers must pass one; the request code returns to it,
     * though this screen sets no explicit result.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_change_password);
        ButterKnife.bind(this);
        // There is one watcher per field, each holding its own clear icon, so typing in a field
        // changes only that field's icon.
        editOldpw.addTextChangedListener(new ClearIconWatcher(ivDelOldpw));
        editNewpw.addTextChangedListener(new ClearIconWatcher(ivDelNewpw));
        editNewpw2.addTextChangedListener(new ClearIconWatcher(ivDelNewpw2));
        // Created after binding, because btnOk and the three fields must already be set when they
        // are handed over.
        conditionalButton = new ConditionalButton(btnOk);
        conditionalButton.addEditText(editOldpw);
        conditionalButton.addEditText(editNewpw);
        conditionalButton.addEditText(editNewpw2);
    }

    @Override
    @OnClick({R.id.iv_del_oldpw, R.id.iv_del_newpw, R.id.iv_del_newpw2, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del_oldpw:
                // Clearing a field fires its watcher, which hides the matching clear icon; the
                // button is then disabled directly.
                editOldpw.setText("");
                btnOk.setEnabled(false);
                break;
            case R.id.iv_del_newpw:
                editNewpw.setText("");
                btnOk.setEnabled(false);
                break;
            case R.id.iv_del_newpw2:
                editNewpw2.setText("");
                btnOk.setEnabled(false);
                break;
            case R.id.btn_ok:
                String oldPassword = editOldpw.getText().toString();
                String newPassword = editNewpw.getText().toString();
                // The comparison uses equals, so the match is exact and case-sensitive: "abc" and
                // "abc " differ and stop the request here.
                if (!newPassword.equals(editNewpw2.getText().toString())) {
                    ToastUtil.show(this, "两次密码不一致");
                    return;
                }
                NetHelper.setPassword(oldPassword, newPassword, new IResponse<StatusInfo>() {
                    @Override
                    public void onData(StatusInfo info) {
                        // The returned StatusInfo is not read; any onData call counts as success.
                        ToastUtil.show(ChangePasswordActivity.this, "修改成功");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // show only the text after the last full-width colon
                        if (!TextUtils.isEmpty(message)) {
                            String[] parts = TextUtils.split(message, "：");
                            ToastUtil.show(ChangePasswordActivity.this, parts[parts.length - 1]);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Sets one clear icon's visibility from its field's length: shown for any text, gone when the
     * field is empty. It never touches the confirm button.
     */
    private class ClearIconWatcher implements TextWatcher {
        private ImageView clearButton;

        public ClearIconWatcher(ImageView clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
