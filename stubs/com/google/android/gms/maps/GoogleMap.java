// Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap): a flat map at street
// scale around the camera target that keeps markers, delivers map taps as coordinates and, when
// enabled, shows the device position from Android's LocationManager with a my-location button.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(@NonNull Location location);
    }

    // Degrees per dp: the world's 360 degrees over 256 dp tiles at zoom level 15.
    static final double DEG_PER_DP = 360.0 / (256.0 * (1 << 15));

    private final MapSurface mSurface;
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    OnMyLocationClickListener myLocationClickListener;

    GoogleMap(MapSurface surface) {
        mSurface = surface;
        surface.setMap(this);
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mSurface.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        mSurface.invalidate();
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        target = update.target;
        mSurface.invalidate();
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        // Nothing is checked here, unlike the real map, which throws SecurityException at this
        // call without a location permission; in this stub a missing permission surfaces only when
        // myLocation() calls getLastKnownLocation.
        myLocationEnabled = enabled;
        mSurface.showMyLocationButton(enabled);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    /** The newest last-known fix of the GPS or network provider, or null. */
    Location myLocation() {
        if (!myLocationEnabled) return null;
        LocationManager lm = (LocationManager) mSurface.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location loc = lm.getLastKnownLocation(provider);
            if (loc != null && (best == null || loc.getTime() > best.getTime())) best = loc;
        }
        return best;
    }

    /**
     * Screen and map points are linked by a flat linear scale at a fixed zoom of 15, unlike the
     * real map's Mercator projection and adjustable zoom.
     */
    LatLng fromScreen(float x, float y, float density) {
        double dx = (x - mSurface.getWidth() / 2f) / density * DEG_PER_DP;
        double dy = (y - mSurface.getHeight() / 2f) / density * DEG_PER_DP;
        return new LatLng(target.latitude - dy, target.longitude + dx);
    }

    PointF toScreen(LatLng point, float density) {
        double dLon = point.longitude - target.longitude;
        if (dLon > 180) dLon -= 360;
        if (dLon < -180) dLon += 360;
        float x = (float) (mSurface.getWidth() / 2f + dLon / DEG_PER_DP * density);
        float y = (float) (mSurface.getHeight() / 2f - (point.latitude - target.latitude) / DEG_PER_DP * density);
        return new PointF(x, y);
    }
}
