/*
 * Wires ChangePasswordActivity's title bar, three password fields with their clear icons, and
 * confirm button into its fields. The three clear icons and the button all forward clicks to the
 * activity's one onClick, which picks the action by view id. unbind nulls all eight fields.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each required lookup fails with an exception naming the field if the layout lacks the
        // id, and castView fails if the view is not the declared type.
        target.titlebar = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'"), R.id.titlebar,
                "field 'titlebar'");
        target.editOldpw = finder.castView(finder.findRequiredView(source, R.id.edit_oldpw, "field 'editOldpw'"), R.id.edit_oldpw,
                "field 'editOldpw'");
        // The description names both the field and the method because this one view supplies the
        // ivDelOldpw field and also the onClick binding.
        View ivDelOldpwView = finder.findRequiredView(source, R.id.iv_del_oldpw, "field 'ivDelOldpw' and method 'onClick'");
        target.ivDelOldpw = finder.castView(ivDelOldpwView, R.id.iv_del_oldpw, "field 'ivDelOldpw'");
        // All listeners here are DebouncingOnClickListener instances, so a second tap that arrives
        // before the posted re-enable runs is dropped instead of reaching onClick twice.
        ivDelOldpwView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.editNewpw = finder.castView(finder.findRequiredView(source, R.id.edit_newpw, "field 'editNewpw'"), R.id.edit_newpw,
                "field 'editNewpw'");
        View ivDelNewpwView = finder.findRequiredView(source, R.id.iv_del_newpw, "field 'ivDelNewpw' and method 'onClick'");
        target.ivDelNewpw = finder.castView(ivDelNewpwView, R.id.iv_del_newpw, "field 'ivDelNewpw'");
        ivDelNewpwView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.editNewpw2 = finder.castView(finder.findRequiredView(source, R.id.edit_newpw2, "field 'editNewpw2'"), R.id.edit_newpw2,
                "field 'editNewpw2'");
        View ivDelNewpw2View = finder.findRequiredView(source, R.id.iv_del_newpw2, "field 'ivDelNewpw2' and method 'onClick'");
        target.ivDelNewpw2 = finder.castView(ivDelNewpw2View, R.id.iv_del_newpw2, "field 'ivDelNewpw2'");
        ivDelNewpw2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // A debounced click on this button is what starts the password-change request in onClick.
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
        target.titlebar = null;
        target.editOldpw = null;
        target.ivDelOldpw = null;
        target.editNewpw = null;
        target.ivDelNewpw = null;
        target.editNewpw2 = null;
        target.ivDelNewpw2 = null;
        target.btnOk = null;
    }
}
