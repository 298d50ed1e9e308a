/*
 * Shows a map centred on coordinates passed in the launching intent and lets the user move a
 * single marker by tapping the map, tapping the my-location dot, or pressing the my-location
 * button, then sends the chosen point back to the caller. The fields mLat and mLon hold the
 * current selection. Each way of selecting a point overwrites them, redraws the one marker and
 * refreshes the address text through getAddress. onCreate reads the intent and wires the buttons,
 * onMapReady later draws the first marker and hooks up the map listeners, and onDestroy stops any
 * location updates that the button started.
 */
package monitor.kmv.multinotes.media;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import monitor.kmv.multinotes.MNDialog;
import monitor.kmv.multinotes.R;

/**
 * Lets the user pick one point on a map and returns it as the "lat"/"lon" extras (with its
 * "address" and the given "media_id") with RESULT_OK; cancelling returns no result.
 */
public class MapActivity extends FragmentActivity
        implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback, GoogleMap.OnMapClickListener, OnMapsSdkInitializedCallback
{
    public static final String COORD_LAT = "lat";
    public static final String COORD_LON = "lon";

    private GoogleMap mMap;
    private double mLat;
    private double mLon;
    private TextView mAddressView;
    private boolean mLock;
    private FusedLocationProviderClient mClient;
    private LocationCallback mLocCall;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the renderer choice is registered before the map
        // fragment in the layout is inflated; the SDK then calls back into onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        // Missing extras fall back to 0.0, so a caller that passes no coordinates starts the map
        // at latitude 0, longitude 0; passing only lat 48.5 gives the point (48.5, 0.0).
        mLat = intent.getDoubleExtra(COORD_LAT, 0.0);
        mLon = intent.getDoubleExtra(COORD_LON, 0.0);
        mLock = intent.getBooleanExtra("note_lock", false);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // If the layout holds no map fragment, onMapReady never runs and mMap stays null.
        if(mapFragment != null)
        {
            mapFragment.getMapAsync(this);
        }
        mAddressView = findViewById(R.id.address_text);
        // The address is looked up from the intent coordinates right away, before the map is
        // ready, so the text is already filled while the map loads.
        mAddressView.setText(getAddress());
        ImageButton ok_but = findViewById(R.id.coord_ok);
        ImageButton cancel_but = findViewById(R.id.coord_cancel);
        // With note_lock set, only the cancel button stays, so the caller never receives new
        // coordinates.
        if(mLock)
        {
            ok_but.setVisibility(View.GONE);
        }
        ok_but.setOnClickListener((view) ->
        {
            // The result is sent only after the user confirms in this dialog; answering no just
            // closes the dialog and keeps the activity open.
            MNDialog warn_dlg = new MNDialog(MapActivity.this);
            warn_dlg.setMessage(R.string.warn_upd_coord);
            warn_dlg.setPositiveButton("yes", (viewYes) ->
            {
                warn_dlg.dismiss();
                Intent stock_coord = new Intent();
                stock_coord.putExtra(COORD_LAT, mLat);
                stock_coord.putExtra(COORD_LON, mLon);
                // The address shown and the id of the shown location row go back for MNMedia.setCoord.
                stock_coord.putExtra("address", mAddressView.getText().toString());
                // Falls back to -1 when the caller passed no media_id.
                stock_coord.putExtra("media_id", getIntent().getLongExtra("media_id", -1));
                setResult(RESULT_OK, stock_coord);
                finish();
            });
            warn_dlg.setNegativeButton("no", (viewNo) -> warn_dlg.dismiss());
            warn_dlg.show();

        });
        cancel_but.setOnClickListener((view) -> finish());
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        LatLng coord = new LatLng(mLat, mLon);
        mMap.addMarker(new MarkerOptions().position(coord));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
        mMap.setOnMapClickListener(this);
        // The my-location layer is enabled if either fine or coarse permission is already granted.
        // No permission is requested here, so without one the button and dot stay hidden and only
        // map taps can select a point.
        if((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
    }

    @Override
    public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer)
    {

    }

    @Override
    public void onMapClick(@NonNull LatLng latLng)
    {
        mLat = latLng.latitude;
        mLon = latLng.longitude;
        // clear removes every marker, so exactly one marker shows the current selection.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(latLng));
        mAddressView.setText(getAddress());
    }

    private String getAddress()
    {
        String ret = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> address;
        try
        {
            // Geocoder runs synchronously on the calling thread, here the UI thread, and at most
            // one result is asked for. The result is "" when there is no match or an IOException
            // occurs.
            address = geocoder.getFromLocation(mLat, mLon, 1);
            if((address != null) && (address.size() > 0))
            {
                ret = address.get(0).getAddressLine(0);
            }
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean onMyLocationButtonClick()
    {
        // Updates arrive about every 30 s, or as often as every 5 s. Every later fix keeps
        // replacing the selection until the activity is destroyed. A new press replaces the
        // earlier request.
        if (mLocCall != null)
            mClient.removeLocationUpdates(mLocCall);
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30000).setFastestInterval(5000);
        mLocCall = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                super.onLocationResult(locationResult);
                // getLastLocation gives the newest fix in the delivered batch.
                Location loc = locationResult.getLastLocation();
                mLat = loc.getLatitude();
                mLon = loc.getLongitude();
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(new LatLng(mLat, mLon)));
                mAddressView.setText(getAddress());
            }
        };
        mClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        // Updates arrive on the main looper, so the callback can touch mMap and the TextView
        // directly.
        mClient.requestLocationUpdates(request, mLocCall, Looper.getMainLooper());
        // Returning false lets the map also run its default action of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // mLocCall is set only in onMyLocationButtonClick, which sets mClient in the same call, so
        // mClient is non-null whenever this removal runs.
        if (mLocCall != null)
            mClient.removeLocationUpdates(mLocCall);
        super.onDestroy();
    }

    @Override
    public void onMyLocationClick(@NonNull Location location)
    {
        // Tapping the blue my-location dot selects that fix once, without starting updates.
        mLat = location.getLatitude();
        mLon = location.getLongitude();
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(new LatLng(mLat, mLon)));
        mAddressView.setText(getAddress());
    }
}
