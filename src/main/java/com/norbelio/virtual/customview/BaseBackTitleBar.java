/*
 * Base for title bars with a back button: the constructor finds the titlebar_back view and listens
 * for its clicks, and clicks on that id go to the subclass's onBackClicked.
 */
package com.norbelio.virtual.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norbelio.virtual.R;

/** 有返回按钮、中间显示标题文字的ActionBar */
public abstract class BaseBackTitleBar extends BaseTitleBar
        implements View.OnClickListener {

    private ImageView backView;

    /** 返回键被点击
     * @param view*/
    public abstract void onBackClicked(View view);

    /** 返回按钮控件 */
    public ImageView getBackView(){
        return backView;
    }

    public BaseBackTitleBar(Context context, AttributeSet attr){
        super(context, attr);
        // By now the parent constructor has run initLayout, so the subclass layout is already
        // inflated and can be searched.
        backView = (ImageView) findViewById(R.id.titlebar_back);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.titlebar_back) {
            onBackClicked(view);
        }
    }

}
