/*
 * Concrete back-button title bar: it inflates titlebar_left_center, and a back click hides the
 * soft keyboard if a view has focus, then finishes the hosting Activity.
 */
package com.norbelio.virtual.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norbelio.virtual.R;

/** 有返回按钮、中间显示标题文字的ActionBar */
public class LeftCenterTitleBar extends BaseBackTitleBar {

    public LeftCenterTitleBar(Context context, AttributeSet attr){
        super(context, attr);
    }

    @Override
    public void onBackClicked(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the context field and getContext() are cast to Activity, so the bar must be created
        // with an Activity context.
        if (inputMethodManager != null && ((Activity)context).getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        ((Activity)getContext()).finish();
    }

    @Override
    protected void initLayout(Context context) {
        // The layout must contain titlebar_back, which BaseBackTitleBar looks up after this
        // returns.
        LayoutInflater.from(context).inflate(R.layout.titlebar_left_center, this, true);
    }
}
