/*
 * Network-state helper that inflates a loading overlay and an error overlay, either inside a
 * content view or beside it. It switches which one is visible as a request moves through onStart,
 * onSuccess, onError and onFinished. The last two characters of the error text become a coloured
 * clickable span, and tapping it shows loading again and calls the retry listener. The constructor
 * ends in the success state, so the content stays visible until onStart is called.
 */
package com.norbelio.virtual.network;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.utils.ToastUtil;

public class NetworkUI extends UiNetwork implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected ImageView errorIcon;
    /**
     * 网络错误
     */
    protected TextView errorText;
    /**
     * Both overlays are found by id after inflation and reused for every state change.
     */
    protected View loadingRoot = null;
    protected View errorRoot = null;
    protected View contentView;

    protected OnRetryListener retryListener;
    /**
     * This is the layout's original error text, kept so onNetworkError can restore it after
     * hideLoading has replaced the text.
     */
    protected String errorMessage;
    /**
     * When true, onError also shows the raw message as a toast.
     */
    protected boolean toastEnabled = false;

    public NetworkUI(View view) {
        this(view, false);
    }

    public NetworkUI(View view, boolean isContentView) {
        this(view, isContentView, null);
    }

    /**
     * @param isContentView 如果为true， 就能在此view范围内显示loading、错误点
     */
    public NetworkUI(View view, boolean isContentView, OnRetryListener listener) {
        // When isContentView is true, view must be a ViewGroup; otherwise its parent must be one.
        // Both overlays are added as children of that group.
        super(view.getContext());
        retryListener = listener;
        inflater = LayoutInflater.from(context);
        contentView = view;
        ViewGroup parent = (ViewGroup) view;
        if (!isContentView) {
            parent = (ViewGroup) view.getParent();
        }
        inflater.inflate(R.layout.inc_loading, parent, true);
        inflater.inflate(R.layout.inc_neterror, parent, true);

        // Both lookups search the whole parent, so each layout id must appear only once under it.
        loadingRoot = parent.findViewById(R.id.loadingRoot);
        errorRoot = parent.findViewById(R.id.neterrorRoot);
        errorRoot.setOnClickListener(this);

        ImageView loadingImageView = (ImageView) loadingRoot.findViewById(R.id.loading);
        loadingImageView.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.load_animation));

        errorIcon = (ImageView) errorRoot.findViewById(R.id.neticon);
        errorText = (TextView) errorRoot.findViewById(R.id.neterror);
        errorText.setClickable(true);
        // A LinkMovementMethod is needed for the ClickableSpan to receive taps.
        errorText.setMovementMethod(LinkMovementMethod.getInstance());

        errorMessage = errorText.getText().toString();
        applyErrorMessage(errorMessage);
        // Starts with content shown and both overlays hidden.
        onSuccess();
    }

    public void setToastEnabled(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    private void applyErrorMessage(String errorMessage) {
        SpannableString spannableString = new SpannableString(errorMessage);
        //点击、指定颜色的文字
        int end = spannableString.length();
        // The span covers the last two characters; for example, text of length 10 gives start 8
        // and end 10. The text must therefore have at least two characters.
        int start = end - 2;
        spannableString.setSpan(new Clickable(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff01c9ae), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public OnRetryListener getRetryListener() {
        return retryListener;
    }

    @Override
    public void onStart() {
        // The content stays visible only when the overlays were inflated inside it. When they are
        // siblings, the content is hidden so the overlay takes its place.
        contentView.setVisibility(loadingRoot.getParent() == contentView ? View.VISIBLE : View.GONE);
        loadingRoot.setVisibility(View.VISIBLE);
        errorRoot.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError() {
        errorIcon.setImageResource(R.mipmap.btn_network_image);
        // Restores the original text and clickable span in case hideLoading replaced them.
        applyErrorMessage(errorMessage);

        contentView.setVisibility(errorRoot.getParent() == contentView ? View.VISIBLE : View.GONE);
        loadingRoot.setVisibility(View.GONE);
        errorRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        contentView.setVisibility(View.VISIBLE);
        loadingRoot.setVisibility(View.GONE);
        errorRoot.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading(String errorMessage) {
        // Reuses the error layout but swaps in a default image and replaces the whole text, which
        // drops the clickable span until onNetworkError applies it again.
        onNetworkError();
        errorIcon.setImageResource(R.mipmap.img_resource_default);
        errorText.setText(errorMessage);
    }

    @Override
    public void onFinished() {
        // Shows whatever error text is current, in the hideLoading style.
        hideLoading(errorText.getText().toString());
    }

    @Override
    public void onError(int status, String message) {
        if (toastEnabled) {
            ToastUtil.show(MyApplication.getAppContext(), message);
        }
        // Keeps only the part after the last full-width colon; for example, "A：B" shows "B". A
        // null message becomes empty.
        String error[] = TextUtils.split(message == null ? "" : message, "：");
        String errorStr = error.length > 0 ? error[error.length - 1] : "";
        hideLoading(errorStr);
    }


    class Clickable extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            // Switches to the loading view before the listener starts its retry.
            onStart();
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

}
