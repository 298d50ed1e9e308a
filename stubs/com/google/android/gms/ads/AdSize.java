// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): a banner size in dp.
// The adaptive banner takes the given width and a height of one tenth of the screen's shorter side
// in the current orientation, kept between 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        int height = Math.max(50, Math.min(90, shortSide / 10));
        return new AdSize(width, height);
    }

    int getWidthInPixels(Context context) {
        return Math.round(mWidth * context.getResources().getDisplayMetrics().density);
    }

    int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
