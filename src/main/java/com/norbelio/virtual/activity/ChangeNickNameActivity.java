/*
 * Lets the user edit their nickname and submit it to the server. On success the new name is
 * written to the shared User instance and persisted, RESULT_OK is set for the caller that used
 * start, a modify_user_info broadcast is sent, and the screen closes. The confirm button starts
 * disabled, and a text watcher enables it and shows the clear icon once the field has text. Server
 * errors appear as a toast of the message tail.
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
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.ToastUtil;

public class ChangeNickNameActivity extends BaseActivity {

    @Bind(R.id.edit_nickname)
    EditText editNickname;
    @Bind(R.id.iv_del)
    ImageView ivDel;
    @Bind(R.id.btn_ok)
    Button btnOk;

    /**
     * Runs after each edit: non-empty text shows the clear icon and enables the button, while
     * empty text only hides the icon; the clear icon's own click handler is what disables the
     * button.
     */
    private TextWatcher nickNameWatcher = new TextWatcher() {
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
            }
        }
    };

    /**
     * The context must be an Activity, since it is cast to one to call startActivityForResult;
     * requestCode comes back to that activity along with the result.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, ChangeNickNameActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_change_nickname);
        ButterKnife.bind(this);
        editNickname.addTextChangedListener(nickNameWatcher);
        // Disabled at start because the field begins empty; the watcher enables the button on the
        // first typed character.
        btnOk.setEnabled(false);
    }

    @Override
    @OnClick({R.id.iv_del, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                editNickname.setText("");
                btnOk.setEnabled(false);
                break;
            case R.id.btn_ok:
                // Captured as final so the callback stores exactly the text that was sent, even if
                // the field changes while the request is in flight.
                final String nickname = editNickname.getText().toString();
                NetHelper.editNickname(nickname, new IResponse<StatusInfo>() {
                    @Override
                    public void onData(StatusInfo info) {
                        ToastUtil.show(ChangeNickNameActivity.this, "修改成功");
                        // The in-memory User is updated before persisting so that the DAO writes
                        // the new nickname.
                        User.getInstance().setNickname(nickname);
                        UserDao.getInstance().createOrUpdateUser(User.getInstance());
                        setResult(Activity.RESULT_OK);
                        Intent intent = new Intent();
                        intent.setAction("modify_user_info");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // show only the text after the last full-width colon; an empty message shows nothing
                        if (!TextUtils.isEmpty(message)) {
                            String[] parts = TextUtils.split(message, "：");
                            ToastUtil.show(ChangeNickNameActivity.this, parts[parts.length - 1]);
                        }
                    }
                });
                break;
        }
    }
}
