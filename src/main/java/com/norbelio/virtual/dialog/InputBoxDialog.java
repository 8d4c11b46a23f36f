/*
 * A dialog with a title and one text field that passes trimmed, non-empty input to a submit
 * listener. ButterKnife binds the views in the constructor. The submit button does not dismiss the
 * dialog, so the listener decides when to close it, while cancel always dismisses.
 */
package com.norbelio.virtual.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.R;
import com.norbelio.virtual.utils.ToastUtil;

public class InputBoxDialog extends Dialog {

    public interface ISubmitOnClick {
        void onSubmit(String content);
    }

    @Bind(R.id.dialog_title)
    TextView titleTextView;
    @Bind(R.id.dialog_content_et)
    EditText contentEditText;
    /**
     * Kept for the toast shown on empty input.
     */
    private Context context;
    private ISubmitOnClick submitListener;

    private String title, hint;

    public InputBoxDialog(Context context, String title, String hint) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;
        this.title = title;
        this.hint = hint;

        // 键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.dialog_inputbox);
        // bind must follow setContentView, because the fields are looked up in the content that
        // was just set.
        ButterKnife.bind(this);

        if (TextUtils.isEmpty(this.title)) {
            titleTextView.setVisibility(View.GONE);
        } else if (this.title.equals("充值金额") || this.title.contains("金额")) {
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        titleTextView.setText("" + this.title);
        contentEditText.setHint("" + this.hint);
    }

    @OnClick({R.id.dialog_submit, R.id.dialog_cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_submit:
                String content = contentEditText.getText().toString().trim();
                // Blank or whitespace-only input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(context, "不能为空，请输入");
                    return;
                }
                if (submitListener != null)
                    submitListener.onSubmit(content);
                break;
            case R.id.dialog_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Without a listener, a valid submit does nothing.
     */
    public void setSubmitOnClickListener(ISubmitOnClick submitListener) {
        this.submitListener = submitListener;
    }
}
