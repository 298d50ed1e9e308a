// Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory): builds
// camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
