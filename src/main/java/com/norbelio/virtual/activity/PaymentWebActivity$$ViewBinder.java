/*
 * Copies the views of a PaymentWebActivity into its annotated fields by resource id, and clears
 * them again. bind must run after the content view is set, because every lookup is required and a
 * missing or wrongly typed view fails the bind. unbind nulls each field so the activity no longer
 * holds its views.
 */
package com.norbelio.virtual.activity;


import butterknife.ButterKnife;

import com.norbelio.virtual.R;

public class PaymentWebActivity$$ViewBinder<T extends PaymentWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted description is used only to name the field in the failure message when the view
    // is absent or cannot be cast.
    target.titleBar = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titleBar'"), R.id.titlebar, "field 'titleBar'");
    target.titleView = finder.castView(finder.findRequiredView(source, R.id.titlebar_title, "field 'titleView'"), R.id.titlebar_title, "field 'titleView'");
    target.titleBackView = finder.castView(finder.findRequiredView(source, R.id.titlebar_back, "field 'titleBackView'"), R.id.titlebar_back, "field 'titleBackView'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    target.titleRefresh = finder.castView(finder.findRequiredView(source, R.id.img_qq_connet, "field 'titleRefresh'"), R.id.img_qq_connet, "field 'titleRefresh'");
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
