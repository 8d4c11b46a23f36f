/*
 * Connects PaymentSelectActivity's annotated fields to views in its layout. It sends clicks on the
 * two payment-method rows, the back button and the submit button to the activity's onClick. bind
 * stores each found view on the target after casting it, and unbind clears the fields afterwards.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class PaymentSelectActivity$$ViewBinder<T extends com.norbelio.virtual.activity.PaymentSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted descriptions appear only in the error findRequiredView raises when an id is
    // missing, so they do not have to match the field names.
    view = finder.findRequiredView(source, R.id.img_qq_connet, "field 'mRightIv'");
    target.rightIv = finder.castView(view, R.id.img_qq_connet, "field 'mRightIv'");
    view = finder.findRequiredView(source, R.id.titlebar_title, "field 'mTitleTv'");
    target.titleTv = finder.castView(view, R.id.titlebar_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.pay_product_type_tv, "field 'mProductTypeTv'");
    target.productTypeTv = finder.castView(view, R.id.pay_product_type_tv, "field 'mProductTypeTv'");
    view = finder.findRequiredView(source, R.id.pay_product_price_tv, "field 'mProductPriceTv'");
    target.productPriceTv = finder.castView(view, R.id.pay_product_price_tv, "field 'mProductPriceTv'");
    view = finder.findRequiredView(source, R.id.pay_weixin_llyt, "field 'mWeixinPaySelect' and method 'onClick'");
    target.weixinPaySelect = finder.castView(view, R.id.pay_weixin_llyt, "field 'mWeixinPaySelect'");
    // Each listener forwards to the single onClick, which picks the action from the clicked view's
    // id; the debouncing base class drops repeat clicks arriving in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_zhifubao_llyt, "field 'mZhifubaoPaySelect' and method 'onClick'");
    target.zhifubaoPaySelect = finder.castView(view, R.id.pay_zhifubao_llyt, "field 'mZhifubaoPaySelect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_zhifubao_select_iv, "field 'mZhifubaoSelectIv'");
    target.zhifubaoSelectIv = finder.castView(view, R.id.pay_zhifubao_select_iv, "field 'mZhifubaoSelectIv'");
    view = finder.findRequiredView(source, R.id.pay_weixin_select_iv, "field 'mWeixinSelectIv'");
    target.weixinSelectIv = finder.castView(view, R.id.pay_weixin_select_iv, "field 'mWeixinSelectIv'");
    // titlebar_back and pay_submit_btn only get listeners and no field, so unbind has nothing of
    // theirs to clear.
    view = finder.findRequiredView(source, R.id.titlebar_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_submit_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clearing the fields drops the activity's references to the views; the listeners set in bind
   * stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.rightIv = null;
    target.titleTv = null;
    target.productTypeTv = null;
    target.productPriceTv = null;
    target.weixinPaySelect = null;
    target.zhifubaoPaySelect = null;
    target.zhifubaoSelectIv = null;
    target.weixinSelectIv = null;
  }
}
