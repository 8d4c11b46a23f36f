/*
 * Fills AddAppActivity's title bar and fragment container fields from the inflated layout by id,
 * and nulls them on unbind.
 */
package com.norbelio.virtual.activity;


import butterknife.ButterKnife;

import com.norbelio.virtual.R;

public class AddAppActivity$$ViewBinder<T extends AddAppActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws if the id is absent, and castView throws if the view is not the
        // declared type; both name the field in the message.
        target.titlebar = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'"), R.id.titlebar,
                "field 'titlebar'");
        target.container = finder.castView(finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container,
                "field 'container'");
    }

    @Override
    public void unbind(T target) {
        target.titlebar = null;
        target.container = null;
    }
}
