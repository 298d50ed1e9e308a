// Stand-in for the Google Maps SDK (com.google.android.gms.maps.MapsInitializer): there is only
// the stand-in's own renderer, so initialising reports the requested one as ready.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    public static int initialize(Context context, Renderer renderer,
                                 OnMapsSdkInitializedCallback callback) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        return 0;
    }
}
