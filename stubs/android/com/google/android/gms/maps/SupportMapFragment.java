// Stand-in for the Google Maps SDK: a fragment whose plain view draws the map's markers; a tap
// (touch up, or performClick at the centre) calls the OnMapClickListener with the tapped LatLng.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    /** A linear projection: at zoom z the 360 degrees of longitude span 256 * 2^z dp. */
    static class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float tapX = Float.NaN;
        private float tapY = Float.NaN;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(229, 227, 223));
            setClickable(true);
            setLongClickable(true);
        }

        private double degreesPerPixel() {
            return 360.0 / (256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom));
        }

        private LatLng toLatLng(float x, float y) {
            LatLng centre = map.getCameraPosition().target;
            if (Float.isNaN(x)) {
                return centre;
            }
            double dpp = degreesPerPixel();
            // Latitude uses the same degrees per pixel as longitude, whereas the real map uses a
            // Mercator projection, so away from the equator taps land on other points than there.
            return new LatLng(centre.latitude - (y - getHeight() / 2f) * dpp, centre.longitude + (x - getWidth() / 2f) * dpp);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tapX = event.getX();
                tapY = event.getY();
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            LatLng point = toLatLng(tapX, tapY);
            tapX = tapY = Float.NaN;
            if (map.clickListener != null) {
                map.clickListener.onMapClick(point);
            }
            return true;
        }

        @Override
        public boolean performLongClick() {
            super.performLongClick();
            if (map.longClickListener != null) {
                // The real listener gets the pressed point; here it always gets the camera centre.
                map.longClickListener.onMapLongClick(map.getCameraPosition().target);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            LatLng centre = map.getCameraPosition().target;
            double dpp = degreesPerPixel();
            float radius = 8 * getResources().getDisplayMetrics().density;
            paint.setTextSize(2 * radius);
            for (Marker marker : map.getMarkers()) {
                float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - centre.longitude) / dpp);
                float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - centre.latitude) / dpp);
                // Each marker is drawn as a red dot with its title beside it, not as its icon; the
                // real map shows a title only in an info window.
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(x, y, radius, paint);
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + radius / 2, paint);
                }
            }
        }
    }
}
