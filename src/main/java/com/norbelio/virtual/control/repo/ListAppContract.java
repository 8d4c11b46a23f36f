/*
 * Pairs the app picker's view with its presenter. The presenter only needs start(); the view
 * receives a loading call first and then the list.
 */
package com.norbelio.virtual.control.repo;

import android.app.Activity;

import com.norbelio.virtual.control.BasePresenter;
import com.norbelio.virtual.control.models.VirtualAppInfo;

import java.util.List;

/**
 * The app picker (ListAppFragment) and its presenter.
 */
public class ListAppContract {

    public interface ListAppView {

        /**
         * ListAppPresenterImpl takes its activity from its constructor argument rather than from
         * this method.
         */
        Activity getHostActivity();

        void setPresenter(ListAppPresenter presenter);

        void showLoading();

        void showApps(List<VirtualAppInfo> list);
    }

    public interface ListAppPresenter extends BasePresenter {
    }
}
