// Stand-in for the Google Maps SDK (com.google.android.gms.maps.SupportMapFragment): a fragment
// showing the stand-in map; getMapAsync calls back with it on the main thread once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        mMap = new GoogleMap(surface);
        return surface;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : mPending) deliver(callback);
        mPending.clear();
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        // The real getMapAsync must be called from the main thread; this stub does not check that.
        if (mMap == null) mPending.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }
}
