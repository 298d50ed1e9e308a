// Stand-in for the Google Maps SDK (com.google.android.gms.maps.OnMapsSdkInitializedCallback).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
