/*
 * Wires a LeftLayout to its inflated children. Each of twelve fields is filled by looking up a
 * required child view by resource id and casting it to the field's type. Five of those views also
 * get a click listener that calls the matching handler on the layout. The finder throws if a view
 * is missing or has the wrong type, so the layout XML and the field types must stay in step.
 * unbind reverses only the field assignments and leaves the listeners on the views.
 */
package com.norbelio.virtual.customview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class LeftLayout$$ViewBinder<T extends LeftLayout> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Holds the looked-up view when it needs both a field and a listener, so the listener goes on
    // the same instance stored in the field; it is reassigned for each such view.
    View view;
    target.avatarView = finder.castView(finder.findRequiredView(source, R.id.left_icon, "field 'mIconIv'"), R.id.left_icon, "field 'mIconIv'");
    target.iconBgView = finder.castView(finder.findRequiredView(source, R.id.left_icon_bg, "field 'mIconBg'"), R.id.left_icon_bg, "field 'mIconBg'");
    target.nameView = finder.castView(finder.findRequiredView(source, R.id.left_name, "field 'mNameTv'"), R.id.left_name, "field 'mNameTv'");
    // The description string only appears in the error the finder raises when this id is absent
    // from the layout.
    view = finder.findRequiredView(source, R.id.left_user_llyt, "field 'mUserllyt' and method 'onUserLogin'");
    target.userLayout = finder.castView(view, R.id.left_user_llyt, "field 'mUserllyt'");
    // DebouncingOnClickListener suppresses a second click that arrives before the first has been
    // handled, so one tap runs onUserClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.left_vip_up_tv, "field 'mVipUpTv' and method 'onLeftVipUpClick'");
    target.vipUpView = finder.castView(view, R.id.left_vip_up_tv, "field 'mVipUpTv'");
    // Clicks on the VIP upgrade text go to onMenuButtonClick, which toggles the drawer and opens
    // the recharge view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuButtonClick();
      }
    });
    target.vipLevelView = finder.castView(finder.findRequiredView(source, R.id.left_vip_level_tv, "field 'mVipLevelTv'"), R.id.left_vip_level_tv, "field 'mVipLevelTv'");
    target.vipExplainView = finder.castView(finder.findRequiredView(source, R.id.left_vip_explain, "field 'mVipExplainTv'"), R.id.left_vip_explain, "field 'mVipExplainTv'");
    target.yearPriceView = finder.castView(finder.findRequiredView(source, R.id.text_yearvip_price, "field 'textYearVipPrice'"), R.id.text_yearvip_price, "field 'textYearVipPrice'");
    target.monthPriceView = finder.castView(finder.findRequiredView(source, R.id.text_monthvip_price, "field 'textMonthVipPrice'"), R.id.text_monthvip_price, "field 'textMonthVipPrice'");
    view = finder.findRequiredView(source, R.id.button_yearvip_opened_immediately, "field 'buttonYearVipOPen' and method 'clickYearVipOpenedImmediately'");
    target.yearOpenButton = finder.castView(view, R.id.button_yearvip_opened_immediately, "field 'buttonYearVipOPen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearVipClick();
      }
    });
    view = finder.findRequiredView(source, R.id.button_monthvip_opened_immediately, "field 'buttonMonthVipOPen' and method 'clickMonthVipOpenedImmediately'");
    target.monthOpenButton = finder.castView(view, R.id.button_monthvip_opened_immediately, "field 'buttonMonthVipOPen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthVipClick();
      }
    });
    view = finder.findRequiredView(source, R.id.relative_common_problem, "field 'relaCommonProblem' and method 'clickCommonProblem'");
    target.commonProblemLayout = finder.castView(view, R.id.relative_common_problem, "field 'relaCommonProblem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommonProblemClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field lets the layout drop its view references; later code that touches
    // these fields without a null check would then fail.
    target.avatarView = null;
    target.iconBgView = null;
    target.nameView = null;
    target.userLayout = null;
    target.vipUpView = null;
    target.vipLevelView = null;
    target.vipExplainView = null;
    target.yearPriceView = null;
    target.monthPriceView = null;
    target.yearOpenButton = null;
    target.monthOpenButton = null;
    target.commonProblemLayout = null;
  }
}
