/*
 * Title bar that inflates the left-style layout and, on back, runs the app's left-back handling
 * and then finishes the hosting activity.
 */
package com.norbelio.virtual.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norbelio.virtual.R;
import com.norbelio.virtual.utils.AppUtil;

public class LeftTitleBar extends BaseBackTitleBar {
    public LeftTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.titlebar_left, this, true);
    }

    /**
     * The context is cast to Activity, so this bar must be created with an Activity as its
     * context.
     */
    @Override
    public void onBackClicked(View v) {
        // 左侧返回键
        AppUtil.handleLeftBack(getContext());
        ((Activity) getContext()).finish();
    }
}
