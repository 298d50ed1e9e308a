// Part of the Google Maps stand-in (no counterpart in the SDK): the view SupportMapFragment shows.
// It draws a grid that moves with the camera, the markers and the my-location dot; a drag pans
// the camera, a tap on the dot reports the device position, any other tap reports its coordinates.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

class MapSurface extends FrameLayout {
    private GoogleMap mMap;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private final ImageButton mMyLocationButton;

    MapSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        mDensity = context.getResources().getDisplayMetrics().density;
        mMyLocationButton = new ImageButton(context);
        mMyLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        mMyLocationButton.setVisibility(GONE);
        mMyLocationButton.setOnClickListener(v -> {
            boolean consumed = mMap.myLocationButtonClickListener != null
                    && mMap.myLocationButtonClickListener.onMyLocationButtonClick();
            Location loc = mMap.myLocation();
            if (!consumed && loc != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
        });
        addView(mMyLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Only drags and taps are handled; the real map also zooms, rotates, tilts and flings,
        // none of which happens here.
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                LatLng t = mMap.target;
                mMap.target = new LatLng(t.latitude - dy / mDensity * GoogleMap.DEG_PER_DP,
                        t.longitude + dx / mDensity * GoogleMap.DEG_PER_DP);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Location loc = mMap.myLocation();
                if (loc != null && mMap.myLocationClickListener != null) {
                    PointF p = mMap.toScreen(new LatLng(loc.getLatitude(), loc.getLongitude()), mDensity);
                    if (Math.hypot(p.x - e.getX(), p.y - e.getY()) < 24 * mDensity) {
                        mMap.myLocationClickListener.onMyLocationClick(loc);
                        return true;
                    }
                }
                if (mMap.mapClickListener != null)
                    mMap.mapClickListener.onMapClick(mMap.fromScreen(e.getX(), e.getY(), mDensity));
                return true;
            }
        });
    }

    void setMap(GoogleMap map) {
        mMap = map;
    }

    void showMyLocationButton(boolean show) {
        mMyLocationButton.setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap == null) return;
        // Grid lines every 64 dp, fixed to the map so they move when the camera pans.
        float step = 64 * mDensity;
        PointF origin = mMap.toScreen(new LatLng(0, 0), mDensity);
        float ox = ((origin.x % step) + step) % step;
        float oy = ((origin.y % step) + step) % step;
        mPaint.setColor(Color.rgb(0xD0, 0xCC, 0xC0));
        mPaint.setStrokeWidth(mDensity);
        for (float x = ox; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), mPaint);
        for (float y = oy; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, mPaint);
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        for (Marker marker : mMap.markers) {
            PointF p = mMap.toScreen(marker.getPosition(), mDensity);
            canvas.drawCircle(p.x, p.y - 12 * mDensity, 8 * mDensity, mPaint);
            canvas.drawLine(p.x, p.y - 12 * mDensity, p.x, p.y, mPaint);
        }
        // The dot is read from the last-known fix each time the view is drawn, with no
        // subscription to updates, so unlike the real map it moves only when something else calls
        // invalidate.
        Location loc = mMap.myLocation();
        if (loc != null) {
            PointF p = mMap.toScreen(new LatLng(loc.getLatitude(), loc.getLongitude()), mDensity);
            mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 7 * mDensity, mPaint);
        }
    }
}
