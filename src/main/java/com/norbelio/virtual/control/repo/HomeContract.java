/*
 * Pairs the home screen's view callbacks with its presenter's actions. The presenter calls the
 * view back on the main thread after background work finishes.
 */
package com.norbelio.virtual.control.repo;

import android.app.Activity;

import com.norbelio.virtual.control.BasePresenter;
import com.norbelio.virtual.control.models.AppInfoLite;
import com.norbelio.virtual.control.models.VirtualAppData;

import java.util.List;

/**
 * The home screen (MainActivity) and its presenter.
 */
public class HomeContract {

    public interface HomeView {

        /**
         * HomePresenterImpl reads the activity once, in its constructor, for package manager and
         * broadcast calls.
         */
        Activity getActivity();

        void setPresenter(HomePresenter presenter);

        void onHomeCleared();

        void showError(Throwable e);

        /**
         * The list arrives with the "添加应用" tile as its last entry.
         */
        void onAppsLoaded(List<VirtualAppData> data);

        void onAppAdded(VirtualAppData data);

        void onAppRemoved(VirtualAppData data);

        /**
         * This is called when a launch attempt ends, whether it succeeded or failed, after
         * launching is set back to false.
         */
        void onAppRefresh(VirtualAppData data);
    }

    public interface HomePresenter extends BasePresenter {

        void addApp(AppInfoLite info);

        void deleteApp(VirtualAppData data);

        void launchApp(VirtualAppData data);

        void createShortcut(VirtualAppData data);

        void dataChanged();
    }
}
