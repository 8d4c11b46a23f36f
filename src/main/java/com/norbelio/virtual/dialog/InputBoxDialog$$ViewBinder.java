/*
 * ButterKnife binder that fills the two view fields of an InputBoxDialog from its layout and
 * routes clicks on the submit and cancel views to the dialog's onClick; unbind clears both fields.
 */
package com.norbelio.virtual.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class InputBoxDialog$$ViewBinder<T extends InputBoxDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found, naming the field in its message.
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'mTitleTv'");
    target.titleTextView = finder.castView(view, R.id.dialog_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.dialog_content_et, "field 'mContentEt'");
    target.contentEditText = finder.castView(view, R.id.dialog_content_et, "field 'mContentEt'");
    view = finder.findRequiredView(source, R.id.dialog_submit, "method 'OnClick'");
    // DebouncingOnClickListener drops a click that comes right after another, so a rapid double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_cancle, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.contentEditText = null;
  }
}
