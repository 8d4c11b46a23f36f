/*
 * Binds CommonWebActivity's six view fields to views found by resource id in source, and clears
 * them again. bind asks the finder for each required view, which throws with the quoted
 * description in its message when the id is missing, then casts that view to the field's declared
 * type. unbind nulls the same six fields, so the activity keeps no view references after
 * ButterKnife.unbind.
 */
package com.norbelio.virtual.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.ProgressWebView;

public class CommonWebActivity$$ViewBinder<T extends CommonWebActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.titlebar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.titlebar_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.titlebar_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.titlebar_back, "field 'titleBackView'");
        target.titleBackView = finder.castView(view, R.id.titlebar_back, "field 'titleBackView'");
        view = finder.findRequiredView(source, R.id.img_qq_connet, "field 'imgQqConnet'");
        target.imgQqConnet = finder.castView(view, R.id.img_qq_connet, "field 'imgQqConnet'");
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.castView(view, R.id.webView, "field 'webView'");
        // The quoted text only feeds the failure message, so it need not match the field name
        // searchService.
        view = finder.findRequiredView(source, R.id.search_service, "field 'servicer'");
        target.searchService = finder.castView(view, R.id.search_service, "field 'servicer'");
    }

    @Override
    public void unbind(T target) {
        target.titleBar = null;
        target.titleView = null;
        target.titleBackView = null;
        target.imgQqConnet = null;
        target.webView = null;
        target.searchService = null;
    }
}
