/*
 * Shows a grid of apps listed by ListAppPresenterImpl, optionally from a directory passed in the
 * fragment arguments, and returns the chosen app to the host activity as its result. onViewCreated
 * starts a spinner, starts the presenter with this fragment as its view, and sets up the grid
 * adapter. showLoading and showApps switch between the spinner and the grid. The adapter's add
 * callback packs one AppInfoLite into the result intent and finishes the activity.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbelio.virtual.Const;
import com.norbelio.virtual.R;
import com.norbelio.virtual.VFragment;
import com.norbelio.virtual.adapter.AppListAdapter;
import com.norbelio.virtual.control.models.AppInfoLite;
import com.norbelio.virtual.control.models.VirtualAppInfo;
import com.norbelio.virtual.control.repo.ListAppContract;
import com.norbelio.virtual.control.repo.ListAppPresenterImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListAppFragment extends VFragment<ListAppContract.ListAppPresenter>
		implements ListAppContract.ListAppView {

	/**
	 * Argument key holding the directory path as a string.
	 */
	private static final String selectFromKey = "key_select_from";

	private ImageView loadingIcon;
	private LinearLayout loadingLayout;
	private GridView appGrid;
	private AppListAdapter appAdapter;

	@Override
	public Activity getHostActivity() {
		return super.getActivity();
	}

	public static ListAppFragment newInstance(File selectFrom) {
		Bundle args = new Bundle();
		// A null directory leaves the key absent, so getSelectFrom later returns null.
		if (selectFrom != null) {
			args.putString(selectFromKey, selectFrom.getPath());
		}
		ListAppFragment fragment = new ListAppFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private File getSelectFrom() {
		Bundle args = getArguments();
		if (args != null) {
			String dirStr = args.getString(selectFromKey);
			if (dirStr != null) {
				return new File(dirStr);
			}
		}

		return null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout_* attributes on the layout's root are not
		// applied.
		return inflater.inflate(R.layout.fragment_list_app, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		appGrid = (GridView) view.findViewById(R.id.app_list);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingRoot);
		loadingIcon = (ImageView) view.findViewById(R.id.loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.load_animation);
		loadingIcon.startAnimation(loadingAnimation);

		// The new presenter is not stored here; the field is assigned only through setPresenter.
		new ListAppPresenterImpl(getActivity(), this, getSelectFrom()).start();

		appAdapter = new AppListAdapter(getActivity(), new AppListAdapter.OnAddListener() {
			@Override
			public void onAdd(VirtualAppInfo info) {
				// The result extra carries a list, so the single chosen app is wrapped in a
				// one-element list.
				ArrayList<AppInfoLite> appInfoLites = new ArrayList<>(1);
				appInfoLites.add(new AppInfoLite(info.packageName, info.path, info.fastOpen));
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra(Const.EXTRA_APP_INFO_LIST, appInfoLites);
				// RESULT_OK plus the EXTRA_APP_INFO_LIST extra is what the caller receives once
				// finish returns it to that activity.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		appGrid.setAdapter(appAdapter);
	}

	@Override
	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		appGrid.setVisibility(View.GONE);
	}

	@Override
	public void showApps(List<VirtualAppInfo> list) {
		// The adapter gets its data before the grid is made visible in place of the loading
		// layout.
		appAdapter.setData(list);
		loadingLayout.setVisibility(View.GONE);
		appGrid.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPresenter(ListAppContract.ListAppPresenter presenter) {
		this.presenter = presenter;
	}

}
