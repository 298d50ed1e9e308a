// Stand-in for Google Play services location (com.google.android.gms.location.LocationResult):
// the fixes delivered in one update.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = Collections.unmodifiableList(locations);
    }

    /** The newest fix, or null if there is none. */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
