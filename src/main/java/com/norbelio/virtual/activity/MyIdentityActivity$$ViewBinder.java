/*
 * Connects MyIdentityActivity's annotated fields to views in its layout and sends clicks on four
 * of those views to the activity's onClick. bind looks up each view by id, casts it to the field's
 * declared type and stores it on the target. unbind clears those fields again, so bind must run
 * before the fields are read and unbind only once they are no longer needed.
 */
package com.norbelio.virtual.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class MyIdentityActivity$$ViewBinder<T extends com.norbelio.virtual.activity.MyIdentityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the source view tree, and the quoted
    // description names the field and method in that error; castView then casts the view to the
    // field's type.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titlebar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.myidentity_header, "field 'myidentityHeader'");
    target.myidentityHeader = finder.castView(view, R.id.myidentity_header, "field 'myidentityHeader'");
    view = finder.findRequiredView(source, R.id.layout_header, "field 'layoutHeader' and method 'onClick'");
    target.layoutHeader = finder.castView(view, R.id.layout_header, "field 'layoutHeader'");
    // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession, so a
    // double tap reaches onClick once. All four listeners forward to the same onClick, which tells
    // the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.myidentity_nickname, "field 'myidentityNickname'");
    target.myidentityNickname = finder.castView(view, R.id.myidentity_nickname, "field 'myidentityNickname'");
    view = finder.findRequiredView(source, R.id.layout_nickname, "field 'layoutNickname' and method 'onClick'");
    target.layoutNickname = finder.castView(view, R.id.layout_nickname, "field 'layoutNickname'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.myidentity_phone, "field 'myidentityPhone'");
    target.myidentityPhone = finder.castView(view, R.id.myidentity_phone, "field 'myidentityPhone'");
    view = finder.findRequiredView(source, R.id.layout_phone, "field 'layoutPhone' and method 'onClick'");
    target.layoutPhone = finder.castView(view, R.id.layout_phone, "field 'layoutPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.myidentity_logout, "field 'myidentityLogout' and method 'onClick'");
    target.myidentityLogout = finder.castView(view, R.id.myidentity_logout, "field 'myidentityLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_title, "field 'mobileTitle'");
    target.mobileTitle = finder.castView(view, R.id.mobile_title, "field 'mobileTitle'");
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views. layout_password has no
   * field here and is wired separately in the activity's onCreate.
   */
  @Override
  public void unbind(T target) {
    target.titleBar = null;
    target.myidentityHeader = null;
    target.layoutHeader = null;
    target.myidentityNickname = null;
    target.layoutNickname = null;
    target.myidentityPhone = null;
    target.layoutPhone = null;
    target.myidentityLogout = null;
    target.mobileTitle = null;
  }
}
