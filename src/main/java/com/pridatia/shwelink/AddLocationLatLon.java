/*
 * Lets the user pick a customer location by tapping a map. Each tap replaces the marker, writes
 * the coordinates into File_Confix_Data and reverse-geocodes the point into the address, state and
 * postal code, with the address shown in text1. The camera is centred once, at zoom 18, on the
 * first fix. That fix comes either from SmartLocation's cached last location in showLast or from
 * the first onLocationUpdated callback, and check_location lets only one of them move the camera.
 * onStart and onResume request fine location permission when it is missing; otherwise onStart
 * shows the cached fix and onResume starts best-effort updates, which onStop stops.
 */
package com.pridatia.shwelink;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddLocationLatLon extends FragmentActivity implements OnLocationUpdatedListener, OnActivityUpdatedListener {
    /**
     * Request code passed with every fine-location permission request made by this activity.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    /**
     * True until the camera has been centred on a first fix. Both showLast and onLocationUpdated
     * clear it when they move the camera, so later fixes never pull the view away from where the
     * user is looking.
     */
    private boolean check_location = true;
    private GoogleMap mMap;
    /**
     * Created in startLocation with the location-settings check switched on.
     */
    private LocationGooglePlayServicesProvider provider;
    private TextView text1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_add_location);
        // bank_bg works as a back control: clearing check_add_data marks the pick as not kept
        // before the screen closes.
        findViewById(R.id.bank_bg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File_Confix_Data.check_add_data = false;
                AddLocationLatLon.this.finish();
            }
        });
        ((TextView) findViewById(R.id.settitle)).setText("Add location of customer");
        this.text1 = (TextView) findViewById(R.id.text1);
        this.mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The my-location layer and button are turned on only when both
        // fine and coarse location are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mMap.setMyLocationEnabled(true);
            this.mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // Clearing the map first keeps at most one marker on it. The marker title is the raw
        // coordinate pair, e.g. "16.8409, 96.1735".
        this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                AddLocationLatLon.this.mMap.clear();
                AddLocationLatLon.this.mMap.addMarker(new MarkerOptions().position(latLng).title(String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude)));
                // Coordinates are stored before geocoding, so they are kept even when no address
                // is found or the geocoder throws.
                File_Confix_Data.check_add_data = true;
                File_Confix_Data.latitude_up = latLng.latitude;
                File_Confix_Data.longitude_up = latLng.longitude;
                // Geocoder uses the device locale, so the address text comes back in that
                // language.
                Geocoder geocoder = new Geocoder(AddLocationLatLon.this.getApplicationContext(), Locale.getDefault());
                try {
                    // Asks for at most one result; only the first match is used below.
                    List<Address> addresses = geocoder.getFromLocation(File_Confix_Data.latitude_up, File_Confix_Data.longitude_up, 1);
                    // No address is known for this point
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName();
                    File_Confix_Data.customer_address = address;
                    // Coordinates are also kept as decimal strings, e.g. 16.8409 becomes
                    // "16.8409".
                    File_Confix_Data.customer_latitude = String.valueOf(File_Confix_Data.latitude_up);
                    File_Confix_Data.customer_longitude = String.valueOf(File_Confix_Data.longitude_up);
                    File_Confix_Data.customer_state = state;
                    File_Confix_Data.customer_zipcode = postalCode;
                    // The same address line is written to both customer_address and address.
                    File_Confix_Data.address = address;
                    AddLocationLatLon.this.text1.setText(address);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Submit marks the data as kept. The stored fields hold the last tapped point, or earlier
        // values if no tap was made on this screen.
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File_Confix_Data.check_add_data = true;
                AddLocationLatLon.this.finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File_Confix_Data.check_add_data = false;
                AddLocationLatLon.this.finish();
            }
        });
    }

    /**
     * Runs before onResume on each start. When permission is already granted, a cached fix can
     * centre the map before any new update arrives.
     */
    protected void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If the user grants access, onResume checks the permission again and starts updates.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            showLast();
        }
    }

    protected void onStop() {
        super.onStop();
        // Updates stop while the screen is not visible. onResume starts them again, and onStart
        // activity recognition when there is still no cached fix.
        locationServiceUnavailable();
        SmartLocation.with(this).location().stop();
        SmartLocation.with(this).activity().stop();
    }

    /**
     * Builds a separate SmartLocation instance with logging, using a Google Play services provider
     * that checks the device location settings. It starts both location and activity-recognition
     * updates, with this activity as the listener for both.
     */
    private void startLocation() {
        this.provider = new LocationGooglePlayServicesProvider();
        this.provider.setCheckLocationSettings(true);
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();
        smartLocation.location(this.provider).start(this);
        smartLocation.activity().start(this);
    }

    /**
     * Called by SmartLocation for each fix. Only the first call while check_location is true moves
     * the camera to the fix and then animates the zoom to 18; later fixes change nothing.
     */
    public void onLocationUpdated(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        float acc = location.getAccuracy();
        float bearing = location.getBearing();
        String provider = location.getProvider();
        if (this.check_location) {
            check_location = false;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            this.mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
        }
    }

    /**
     * Activity-recognition results are received here but not acted on.
     */
    public void onActivityUpdated(DetectedActivity detectedActivity) {
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private void locationServiceUnavailable() {
        SmartLocation.with(this).location().stop();
    }

    /**
     * Three cases. With a cached fix, the camera is centred once. Without fine permission,
     * permission is requested. Otherwise updates are started through startLocation, after first
     * opening the system location settings when no provider is enabled.
     */
    private void showLast() {
        Location lastLocation = SmartLocation.with(this).location().getLastLocation();
        if (lastLocation != null) {
            if (this.check_location) {
                check_location = false;
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                this.mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                this.mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, so null
            // or empty means none are on.
            String providers = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (providers == null || providers.equals("")) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            startLocation();
        }
    }

    /**
     * Runs on every return to the foreground. It re-checks permission, because the user may have
     * just answered the request dialog.
     */
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            // Starts BEST_EFFORT updates on the default SmartLocation instance, which onStop
            // stops.
            SmartLocation.with(this).location().config(LocationParams.BEST_EFFORT).start(this);
        }
    }
}
