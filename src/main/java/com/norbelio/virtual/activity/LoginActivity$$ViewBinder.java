/*
 * Connects the views of the login layout to LoginActivity's fields and sends their clicks to its
 * onClick, using ButterKnife. bind looks up each required view by id, casts it, and assigns it to
 * the matching field. Six of the views also get a debouncing click listener that forwards to
 * target.onClick. unbind clears the same eight fields. The activity drives both through
 * ButterKnife.bind in onCreate and ButterKnife.unbind in onDestroy.
 */
package com.norbelio.virtual.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity>
		implements ButterKnife.ViewBinder<T>
{
	/**
	 * findRequiredView throws if the id is not found under source, and the quoted description
	 * names the field in that error. castView then casts the view to the field's type, so a layout
	 * whose view type does not match fails here rather than later.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		// One local is reused for every lookup, so each listener below attaches to the view found
		// just above it.
		View view;
		view = finder.castView(finder
				.findRequiredView(source, R.id.phone, "field 'acLoginPhone'"), R.id.phone,
				"field 'acLoginPhone'");

		target.phoneField = (EditText) view;
		view = finder.castView(finder
				.findRequiredView(source, R.id.ac_login_login, "field 'acLoginLogin' and method 'onClick'"),
				R.id.ac_login_login, "field 'acLoginLogin'");  target.loginButton = (Button) view;

		// DebouncingOnClickListener ignores a click that arrives while an earlier click from any
		// such listener is still pending, so a fast double tap produces one onClick call.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});

		view = finder.castView(finder
				.findRequiredView(source, R.id.ac_login_qq, "field 'acLoginQQ' and method 'onClick'"),
				R.id.ac_login_qq, "field 'acLoginQQ'");  target.qqLayout = (LinearLayout) view;

		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});

		view = finder.castView(finder
				.findRequiredView(source, R.id.ac_login_sina, "field 'acLoginSina' and method 'onClick'"),
				R.id.ac_login_sina, "field 'acLoginSina'");  target.sinaLayout = (LinearLayout) view;

		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});

		view = finder.castView(finder
				.findRequiredView(source, R.id.ac_login_wx, "field 'acLoginWX' and method 'onClick'"),
				R.id.ac_login_wx, "field 'acLoginWX'");  target.wxLayout = (LinearLayout) view;

		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});

		view = finder.castView(finder
				.findRequiredView(source, R.id.getcaptcha, "field 'getcaptchaTextView' and method 'onClick'"),
				R.id.getcaptcha, "field 'getcaptchaTextView'");  target.captchaTextView = (TextView) view;

		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});

		// edit_code is bound to a field only and gets no click listener, matching its description
		// string.
		view = finder.castView(finder
				.findRequiredView(source, R.id.edit_code, "field 'editCode'"), R.id.edit_code,
				"field 'editCode'");
		target.codeField = (EditText) view;
		view = finder.castView(finder
				.findRequiredView(source, R.id.img_clear_text, "field 'imgClearText' and method 'onClick'"),
				R.id.img_clear_text, "field 'imgClearText'");
		target.clearTextImage = (ImageView) view;

		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick(v);
			}
		});
	}

	/**
	 * Nulls exactly the eight fields that bind assigned. The click listeners stay on the views,
	 * which still hold the target through their closures.
	 */
	@Override
	public void unbind(T target)
	{
		target.phoneField = null;
		target.loginButton = null;
		target.qqLayout = null;
		target.sinaLayout = null;
		target.wxLayout = null;
		target.captchaTextView = null;
		target.codeField = null;
		target.clearTextImage = null;
	}
}
