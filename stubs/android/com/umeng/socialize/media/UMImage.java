// Stand-in for Umeng's share image (com.umeng.socialize.media.UMImage). The share stand-in shares
// text and link only, so the image is accepted and not sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String path) {
    }
}
