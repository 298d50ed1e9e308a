// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead.NativeAd): a native
// ad; the stand-in never loads one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
