/*
 * Shows a screen made of a title bar and a body that holds a list fragment. onCreate inflates the
 * layout, binds the views, then puts a ListAppFragment built with a null argument into the
 * container. onDestroy unbinds the views.
 */
package com.norbelio.virtual.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.LeftCenterTitleBar;


public class AddAppActivity extends BaseActivity {

    @Bind(R.id.titlebar)
    LeftCenterTitleBar titlebar;
    @Bind(R.id.container)
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_duokai_add);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ListAppFragment.newInstance(null)).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

}
