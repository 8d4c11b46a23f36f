/*
 * Binds ForgetActivity's six view fields to their layout ids and sends clicks on eye, getcaptcha
 * and ac_forget_modify to the activity's single onClick. Each required lookup throws with the
 * quoted description when its id is missing, and unbind nulls the six fields once
 * ButterKnife.unbind runs.
 */
package com.norbelio.virtual.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class ForgetActivity$$ViewBinder<T extends ForgetActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phoneInput = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.passwordInput = finder.castView(view, R.id.password, "field 'password'");
        view = finder.findRequiredView(source, R.id.eye, "field 'eye' and method 'onClick'");
        target.eyeView = finder.castView(view, R.id.eye, "field 'eye'");
        // DebouncingOnClickListener drops a click that arrives before the previous one's re-enable
        // post has run, so a fast double tap reaches onClick once. This matters for getcaptcha and
        // modify, which start network requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
                public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.edit_code, "field 'captcha'");
        target.captchaInput = finder.castView(view, R.id.edit_code, "field 'captcha'");
        // Naming the method in the description makes a missing id's error mention the click
        // binding too.
        view = finder.findRequiredView(source, R.id.getcaptcha, "field 'getcaptcha' and method 'onClick'");
        target.captchaButton = finder.castView(view, R.id.getcaptcha, "field 'getcaptcha'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
                public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ac_forget_modify, "field 'acForgetModify' and method 'onClick'");
        target.modifyButton = finder.castView(view, R.id.ac_forget_modify, "field 'acForgetModify'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
                public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.phoneInput = null;
        target.passwordInput = null;
        target.eyeView = null;
        target.captchaInput = null;
        target.captchaButton = null;
        target.modifyButton = null;
    }
}
