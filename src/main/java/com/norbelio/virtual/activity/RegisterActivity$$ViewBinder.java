package com.norbelio.virtual.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.phoneEditText = (EditText) finder.castView((View)finder.findRequiredView(source, R.id.phone, "field 'phoneEditText'"), R.id.phone, "field 'phoneEditText'");
    target.pwdEditText = (EditText) finder.castView((View)finder.findRequiredView(source, R.id.password, "field 'pwdEditText'"), R.id.password, "field 'pwdEditText'");
    view = (View)finder.findRequiredView(source, R.id.eye, "field 'eyeImageView' and method 'onClick'");
    target.eyeImageView = (ImageView) finder.castView(view, R.id.eye, "field 'eyeImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.captchaEditText = (EditText) finder.castView((View)finder.findRequiredView(source, R.id.edit_code, "field 'captchaEditText'"), R.id.edit_code, "field 'captchaEditText'");
    view = (View)finder.findRequiredView(source, R.id.getcaptcha, "field 'getcaptchaTextView' and method 'onClick'");
    target.getcaptchaTextView = (TextView) finder.castView(view, R.id.getcaptcha, "field 'getcaptchaTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.ac_register_register, "field 'registerButton' and method 'onClick'");
    target.registerButton = (Button) finder.castView(view, R.id.ac_register_register, "field 'registerButton'");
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
