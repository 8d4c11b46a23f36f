/*
 * Binds EnterActivity's ad container and close label to the ad_container and ad_close views, with
 * the finder throwing if either id is missing from source; unbind nulls both fields once
 * ButterKnife.unbind runs.
 */
package com.norbelio.virtual.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norbelio.virtual.R;

public class EnterActivity$$ViewBinder<T extends EnterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ad_container, "field 'container'");
        target.container = finder.castView(view, R.id.ad_container, "field 'container'");
        view = finder.findRequiredView(source, R.id.ad_close, "field 'ad_Close'");
        target.adClose = finder.castView(view, R.id.ad_close, "field 'ad_Close'");
    }

    @Override
    public void unbind(T target) {
        target.container = null;
        target.adClose = null;
    }
}
