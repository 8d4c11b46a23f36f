package com.norbelio.virtual.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.ProgressWebView;

public class PaymentWebActivity$$ViewBinder<T extends PaymentWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleBar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.titlebar, "field 'titleBar'"), R.id.titlebar, "field 'titleBar'");
    target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.titlebar_title, "field 'titleView'"), R.id.titlebar_title, "field 'titleView'");
    target.titleBackView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.titlebar_back, "field 'titleBackView'"), R.id.titlebar_back, "field 'titleBackView'");
    target.webView = (ProgressWebView) finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    target.titleRefresh = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_qq_connet, "field 'titleRefresh'"), R.id.img_qq_connet, "field 'titleRefresh'");
  }

  @Override
  public void unbind(T target) {
    target.titleBar = null;
    target.titleView = null;
    target.titleBackView = null;
    target.webView = null;
    target.titleRefresh = null;
  }
}
