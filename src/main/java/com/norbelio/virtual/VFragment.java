/*
 * Fragment base typed by its presenter. It holds a presenter set from outside, offers the shared
 * deferred manager from VUiKit, and finishes its host activity when asked to exit.
 */
package com.norbelio.virtual;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.norbelio.virtual.control.BasePresenter;
import com.norbelio.virtual.control.VUiKit;

import org.jdeferred.android.AndroidDeferredManager;

public class VFragment<T extends BasePresenter> extends Fragment {
    protected T presenter;

    public T getPresenter() {
        return presenter;
    }

    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    protected AndroidDeferredManager getDeferredManager() {
        return VUiKit.defer();
    }

    /**
     * Does nothing when the fragment is detached and getActivity returns null.
     */
    public void finishHostActivity() {
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Exiting finishes the whole host activity, not just this fragment.
     */
    public void exitFragment() {
        finishHostActivity();
    }

}
