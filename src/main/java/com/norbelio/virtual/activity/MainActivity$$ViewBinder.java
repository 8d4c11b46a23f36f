/*
 * Binds seven views from MainActivity's layout into its fields and clears them again. bind looks
 * up each id with findRequiredView, which fails with the quoted field description when the view is
 * absent. It then casts the view and stores it in the matching field. unbind sets the same seven
 * fields back to null, so the activity no longer holds the views.
 */
package com.norbelio.virtual.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.DuokaiTitleBar;
import com.norbelio.virtual.customview.LeftLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'"), R.id.titlebar, "field 'titlebar'");
        target.titleBar = (DuokaiTitleBar) view;

        view = finder.castView(finder.findRequiredView(source, R.id.app_list, "field 'gridAppList'"), R.id.app_list, "field 'gridAppList'");
        target.appList = (RecyclerView) view;

        view = finder.castView(finder.findRequiredView(source, R.id.banner_head_llyt, "field 'bannerHeadLlyt'"), R.id.banner_head_llyt, "field 'bannerHeadLlyt'");
        target.bannerHeadLayout = (LinearLayout) view;

        view = finder.castView(finder.findRequiredView(source, R.id.banner_llyt, "field 'bannerLlyt'"), R.id.banner_llyt, "field 'bannerLlyt'");
        target.bannerLayout = (LinearLayout) view;

        view = finder.castView(finder.findRequiredView(source, R.id.homepage_dlyt, "field 'drawerLayout'"), R.id.homepage_dlyt, "field 'drawerLayout'");
        target.drawerLayout = (DrawerLayout) view;

        view = finder.castView(finder.findRequiredView(source, R.id.left_drawer, "field 'leftLayout'"), R.id.left_drawer, "field 'leftLayout'");
        target.leftLayout = (LeftLayout) view;

        view = finder.castView(finder.findRequiredView(source, R.id.right_content, "field 'rightLayout'"), R.id.right_content, "field 'rightLayout'");
        target.rightLayout = (LinearLayout) view;

    }

    @Override
    public void unbind(T target) {
        target.titleBar = null;
        target.appList = null;
        target.bannerHeadLayout = null;
        target.bannerLayout = null;
        target.drawerLayout = null;
        target.leftLayout = null;
        target.rightLayout = null;
    }
}
