// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker kept by
// the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
