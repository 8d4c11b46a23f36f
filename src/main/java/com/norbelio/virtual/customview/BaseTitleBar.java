/*
 * Base title bar: the constructor lets the subclass inflate its layout through initLayout, then
 * sets the titlebar_title view's text from the TitleBar titleText XML attribute.
 */
package com.norbelio.virtual.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelio.virtual.R;

/** 基本标题栏 */
public abstract class BaseTitleBar extends LinearLayout {

    TextView titleView;
    Context context;

    public BaseTitleBar(Context context, AttributeSet attr){
        super(context, attr);
        this.context = context;
        // Called from inside the parent constructor, so a subclass's field initializers and
        // constructor body have not run yet.
        initLayout(context);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.TitleBar);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        // Layouts without titlebar_title skip the attribute, but the typed array is still recycled
        // below.
        if (titleView != null) {
            String text = typedArray.getString(R.styleable.TitleBar_titleText);
            titleView.setText(text);
        }
        typedArray.recycle();
    }

    /** 初始化子类布局 */
    protected abstract void initLayout(Context context);

    /** 设置标题文字 */
    public void setTitleText(String title){
        titleView.setText(title);
    }
}
