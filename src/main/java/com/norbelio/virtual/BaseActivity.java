/*
 * Base activity that tints the status bar when created. It keeps each instance other than
 * MainActivity in ActivityListUtil's list from onCreate to onDestroy. It clears the image loader's
 * memory cache on each destroy and reports page start, page end, resume and pause to analytics.
 */
package com.norbelio.virtual;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.utils.ActivityListUtil;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 界面基类
 *
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * Read in onCreate, so a subclass must set it, directly or through setTintStatusBar, before
     * calling super.onCreate.
     */
    protected boolean tintStatusBar = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tintStatusBar) {
            setStatusBarColor(R.color.colorTitleBg);
        }
        // MainActivity is left out of the list; the same check in onDestroy keeps every add paired
        // with a remove.
        if (!(this instanceof MainActivity)) {
            ActivityListUtil.addActivity(this);
        }
    }

    protected void setTintStatusBar(boolean tintStatusBar) {
        this.tintStatusBar = tintStatusBar;
    }

    protected void setStatusBarColor(int id) {
        AppUtil.setStatusBarColor(this, getResources().getColor(id));
    }

    @Override
    protected void onDestroy() {
        if (!(this instanceof MainActivity)) {
            ActivityListUtil.removeActivity(this);
        }

        ImageLoaderUtil.clearMemoryCache();

        super.onDestroy();
    }

    /**
     * Empty default so subclasses can register the activity as a click listener and override only
     * when needed.
     */
    @Override
    public void onClick(View v) {

    }

    protected void showToast(String msg) {
        ToastUtil.show(this, msg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }
}
