/*
 * Runs a three-page, full-screen image guide on first launch and then hands control to
 * EnterActivity. onCreate builds all three ImageViews up front into pageViews, and the adapter
 * attaches and detaches those same instances rather than creating new ones. The page-change
 * listener shares two flags: onPageSelected sets onLastPage and onPageScrollStateChanged sets
 * isDragging, and onPageScrolled combines them to spot a drag past the last page. The button and a
 * tap on the last image also call enterMain.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelio.virtual.R;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.Configure;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen intro pager. Leaving it by the button, a tap on the last page or a drag past that
 * page opens EnterActivity (the splash) and finishes this activity.
 */
public class GuideActivity extends Activity {
    ViewPager pager;
    /**
     * Array order is page order, and its length is the adapter's page count.
     */
    int[] imageResIds = new int[]{R.mipmap.guide_page_1, R.mipmap.guide_page_2, R.mipmap.guide_page_3};
    List<ImageView> pageViews = new ArrayList<>(imageResIds.length);
    GuidePagerAdapter adapter;
    /**
     * Set by onPageSelected and read in onPageScrolled.
     */
    private boolean onLastPage = false;
    /**
     * Set by onPageScrollStateChanged; true only while a finger is moving the pager.
     */
    private boolean isDragging = false;

    private TextView guideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Later launches go straight on to the splash. The first launch is reported and the flag
        // is cleared before the guide is shown.
        if (!Configure.isFirstLaunch()) {
            // enterMain starts the splash and calls finish, but onCreate still runs to the end and
            // builds the views below.
            enterMain();
        }else {
            NetHelper.reportDeviceInfo();
            Configure.setFirstLaunch(false);
        }
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_guide);

        // Must be found before createPage(2), which attaches the button's click handler.
        guideButton = (TextView) findViewById(R.id.guide_btn);

        // Built in index order so pageViews.get(position) shows imageResIds[position].
        pageViews.add(createPage(0));
        pageViews.add(createPage(1));
        pageViews.add(createPage(2));
        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new GuidePagerAdapter();
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging further on the last page leaves the guide
                if (onLastPage && isDragging && positionOffsetPixels == 0) {
                    enterMain();
                }
                // position is the leftmost visible page, so a swipe from page 1 to 2 reports 1
                // until page 2 is fully in place, and dragging back from page 2 makes it 1 at
                // once, hiding the button.
                if (position == 2){
                    guideButton.setVisibility(View.VISIBLE);
                }else {
                    guideButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages this is true only for position 2.
                onLastPage = (position == (pageViews.size() - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling and idle both count as not dragging.
                isDragging = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });

    }

    private ImageView createPage(int index) {
        ImageView view = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(imageResIds[index]);
        // Only the last page gets handlers, wiring both the button and a tap on the image to
        // enterMain.
        if (index == 2){
            guideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterMain();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterMain();
                }
            });
        }
        return view;
    }

    private void enterMain() {
        startActivity(new Intent(GuideActivity.this, EnterActivity.class));
        // Finishing removes the guide from the back stack, so Back from the splash does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the prebuilt pageViews: instantiateItem returns the view itself as the page key,
     * which is why isViewFromObject compares by identity. destroyItem only detaches the view,
     * which stays in pageViews for reuse.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }
}
