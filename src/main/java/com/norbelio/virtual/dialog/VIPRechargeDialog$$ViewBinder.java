/*
 * Connects VIPRechargeDialog to its layout through ButterKnife's generated-binder contract. bind
 * looks up each view by id in the source, casts it, and stores it in the matching field of the
 * target. The close button, both purchase buttons and the service text also get click listeners
 * that forward to the target's onClick, which tells them apart by view id. unbind clears the same
 * eleven fields, and bind must run before the dialog reads any of them.
 */
package com.norbelio.virtual.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

/**
 * The type bound keeps the binder usable for subclasses of the dialog as well as the dialog
 * itself.
 */
public class VIPRechargeDialog$$ViewBinder<T extends VIPRechargeDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, with the quoted text in the
    // message, so the layout must contain every id bound here.
    view = finder.findRequiredView(source, R.id.dialog_llyt, "field 'dialogLlyt'");
    target.dialogLayout = finder.castView(view, R.id.dialog_llyt, "field 'dialogLlyt'");
    view = finder.findRequiredView(source, R.id.dialog_vip_close, "field 'mClose_ibn' and method 'onClick'");
    target.closeButton = finder.castView(view, R.id.dialog_vip_close, "field 'mClose_ibn'");
    // The debouncing listener filters out rapid repeated clicks before they reach doClick, so one
    // tap does not start the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Each listener passes the clicked view on, so onClick can route by its id.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_vip_forever_price_tv, "field 'mPrice_Forever_tv'");
    target.foreverPriceTv = finder.castView(view, R.id.dialog_vip_forever_price_tv, "field 'mPrice_Forever_tv'");
    view = finder.findRequiredView(source, R.id.dialog_vip_forever_old_price, "field 'mPrice_old_Forever_tv'");
    target.foreverOldPriceTv = finder.castView(view, R.id.dialog_vip_forever_old_price, "field 'mPrice_old_Forever_tv'");
    view = finder.findRequiredView(source, R.id.dialog_vip_price_tv, "field 'mPrice_month_tv'");
    target.monthPriceTv = finder.castView(view, R.id.dialog_vip_price_tv, "field 'mPrice_month_tv'");
    view = finder.findRequiredView(source, R.id.dialog_vip_old_price_tv, "field 'mPrice_old_month_tv'");
    target.monthOldPriceTv = finder.castView(view, R.id.dialog_vip_old_price_tv, "field 'mPrice_old_month_tv'");
    view = finder.findRequiredView(source, R.id.dialog_vip_forever_btn, "field 'mForeverBtn' and method 'onClick'");
    target.foreverBtn = finder.castView(view, R.id.dialog_vip_forever_btn, "field 'mForeverBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The month button is bound the same way as the forever button and shares the same onClick
    // handler.
    view = finder.findRequiredView(source, R.id.dialog_month_btn, "field 'mMonthBtn' and method 'onClick'");
    target.monthBtn = finder.castView(view, R.id.dialog_month_btn, "field 'mMonthBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_vip_forever_tv, "field 'mForeverContentTv'");
    target.foreverContentTv = finder.castView(view, R.id.dialog_vip_forever_tv, "field 'mForeverContentTv'");
    view = finder.findRequiredView(source, R.id.dialog_vip_tv, "field 'mMonthContentTv'");
    target.monthContentTv = finder.castView(view, R.id.dialog_vip_tv, "field 'mMonthContentTv'");
    // The service text view is clickable too and goes through the same onClick path.
    view = finder.findRequiredView(source, R.id.dialog_qq_service_tv, "field 'mQQServiceTv' and method 'onClick'");
    target.qqServiceTv = finder.castView(view, R.id.dialog_qq_service_tv, "field 'mQQServiceTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.dialogLayout = null;
    target.closeButton = null;
    target.foreverPriceTv = null;
    target.foreverOldPriceTv = null;
    target.monthPriceTv = null;
    target.monthOldPriceTv = null;
    target.foreverBtn = null;
    target.monthBtn = null;
    target.foreverContentTv = null;
    target.monthContentTv = null;
    target.qqServiceTv = null;
  }
}
