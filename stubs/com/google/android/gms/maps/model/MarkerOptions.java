// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions): where a new
// marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
