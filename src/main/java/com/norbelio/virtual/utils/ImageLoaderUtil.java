/*
 * Wraps the Universal Image Loader singleton. init must run once before displayImage and makes
 * every load cached in memory and on disk by default. displayImage shows one url in a view with a
 * single placeholder, and clearMemoryCache drops the in-memory copies while the disk copies stay.
 */
package com.norbelio.virtual.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {

    public static void init(Context context) {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
    }

    /**
     * Shows the image at url in imageView, with the placeholder while it loads and when the url
     * is empty or fails.
     */
    public static void displayImage(String url, ImageView imageView, int placeholderResId) {
        // The options are built on each call because the placeholder varies by caller. They repeat
        // the caching flags because options passed to a load are used in place of the defaults set
        // by init.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
