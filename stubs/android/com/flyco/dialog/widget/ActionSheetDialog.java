// Stand-in for the dialog library's action sheet (com.flyco.dialog.widget.ActionSheetDialog): a
// dialog at the bottom of the screen listing the items, an optional title above them. A tap on
// item i calls the listener with position i and id i (there is no AdapterView, so parent is null).
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog extends BaseDialog {
    private final LinearLayout content;
    private final TextView titleView;
    private final List<TextView> itemViews = new ArrayList<TextView>();
    private OnOperItemClickL onOperItemClickL;
    private long showDuration;

    /**
     * animateView is ignored here, and no cancel button row is added under the items. In the
     * library, animateView is the view animated behind the sheet, and the sheet ends in a cancel
     * button.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextColor(Color.GRAY);
        content.addView(titleView);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextSize(17);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperItemClickL != null) {
                        onOperItemClickL.onOperItemClick(null, v, position, position);
                    }
                }
            });
            itemViews.add(item);
            content.addView(item);
        }
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ActionSheetDialog isTitleShow(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    /** The items' text colour. */
    public ActionSheetDialog itemTextColor(int color) {
        for (TextView item : itemViews) {
            item.setTextColor(color);
        }
        return this;
    }

    /** How long, in ms, the sheet takes to slide in when shown. */
    public ActionSheetDialog innerAnimDuration(long duration) {
        showDuration = duration;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(showDuration);
        content.startAnimation(slideIn);
    }
}
