/*
 * Wires ChangeNickNameActivity's name field, clear icon and confirm button into its fields. Clicks
 * on the icon and the button both go to the activity's single onClick, which tells them apart by
 * view id. unbind nulls all three fields.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class ChangeNickNameActivity$$ViewBinder<T extends ChangeNickNameActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.editNickname = finder.castView(finder.findRequiredView(source, R.id.edit_nickname, "field 'editNickname'"), R.id.edit_nickname,
                "field 'editNickname'");
        // The clear icon's view is kept in a local so the same instance can be cast into the field
        // and also given a listener.
        View ivDelView = finder.findRequiredView(source, R.id.iv_del, "field 'ivDel' and method 'onClick'");
        target.ivDel = finder.castView(ivDelView, R.id.iv_del, "field 'ivDel'");
        // Clicks are debounced: DebouncingOnClickListener drops a further click that arrives
        // before its posted re-enable runs.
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
        target.editNickname = null;
        target.ivDel = null;
        target.btnOk = null;
    }
}
