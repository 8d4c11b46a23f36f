/*
 * Wires a RegisterActivity to its layout. The phone, password, eye, captcha and register views are
 * looked up by id and cast into the target's fields, and the eye, captcha button and register
 * button also route clicks to the activity's single onClick. unbind nulls the fields, but the
 * click listeners stay on the views.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.phoneEditText = finder.castView(finder.findRequiredView(source, R.id.phone, "field 'phoneEditText'"), R.id.phone, "field 'phoneEditText'");
    target.pwdEditText = finder.castView(finder.findRequiredView(source, R.id.password, "field 'pwdEditText'"), R.id.password, "field 'pwdEditText'");
    // One lookup serves both the field and the click listener for the same view.
    view = finder.findRequiredView(source, R.id.eye, "field 'eyeImageView' and method 'onClick'");
    target.eyeImageView = finder.castView(view, R.id.eye, "field 'eyeImageView'");
    // A debouncing listener drops a second click that arrives before the first has been handled.
    // It then passes the clicked view to onClick, whose id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.captchaEditText = finder.castView(finder.findRequiredView(source, R.id.edit_code, "field 'captchaEditText'"), R.id.edit_code, "field 'captchaEditText'");
    view = finder.findRequiredView(source, R.id.getcaptcha, "field 'getcaptchaTextView' and method 'onClick'");
    target.getcaptchaTextView = finder.castView(view, R.id.getcaptcha, "field 'getcaptchaTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ac_register_register, "field 'registerButton' and method 'onClick'");
    target.registerButton = finder.castView(view, R.id.ac_register_register, "field 'registerButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.phoneEditText = null;
    target.pwdEditText = null;
    target.eyeImageView = null;
    target.captchaEditText = null;
    target.getcaptchaTextView = null;
    target.registerButton = null;
  }
}
