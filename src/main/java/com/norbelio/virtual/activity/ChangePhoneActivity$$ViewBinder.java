/*
 * Wires ChangePhoneActivity's title bar, phone field, clear icon and confirm button into its
 * fields by id. Clicks on the icon and the button go to the activity's onClick, and unbind nulls
 * all four fields.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class ChangePhoneActivity$$ViewBinder<T extends ChangePhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.titlebar = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'"), R.id.titlebar,
                "field 'titlebar'");
        target.editPhone = finder.castView(finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone'"), R.id.edit_phone,
                "field 'editPhone'");
        // The icon's view is held in a local so it can be cast into the field and then given a
        // debounced click listener, which drops a second tap that arrives before its posted
        // re-enable runs.
        View ivDelView = finder.findRequiredView(source, R.id.iv_del, "field 'ivDel' and method 'onClick'");
        target.ivDel = finder.castView(ivDelView, R.id.iv_del, "field 'ivDel'");
        ivDelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View btnOkView = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
        target.btnOk = finder.castView(btnOkView, R.id.btn_ok, "field 'btnOk'");
        btnOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields after teardown keeps the activity from holding on to its views.
        target.titlebar = null;
        target.editPhone = null;
        target.ivDel = null;
        target.btnOk = null;
    }
}
