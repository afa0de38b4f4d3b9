/*
 * Shows the signed-in technician's profile and lets them stamp a map position as their location.
 * onCreate reads the shared static File_Confix_Data.data_list_CheckTechnicialLoginByPinCode to
 * fill the name, code, shop name, photo and five product icons, then draws a residence marker on
 * the map. A map tap reverse-geocodes the point and keeps its coordinates in two string fields.
 * The button confirms and posts them with SetTechnicialLatitudeLongitude, whose success chains
 * into Load_data_CheckTechnicialLoginByPinCode. That call replaces the shared profile data and
 * then redraws the map. onStart and onStop start and stop SmartLocation updates around the visible
 * period.
 */
package com.pridatia.shwelink;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.refactor.lib.colordialog.PromptDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.api.Api_Data_CheckTechnicialLoginByPinCode;
import com.pridatia.shwelink.model.SetJob;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with the map, the framework location API and SmartLocation, but the interface
 * callbacks below have empty bodies. Map taps are handled by the anonymous listener set later in
 * onCreate, which replaces this object as the click listener.
 */
public class Activity_Profile extends AppCompatActivity implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        LocationListener,
        OnLocationUpdatedListener,
        OnActivityUpdatedListener {
    private TextView text1, text2, location_;
    private LocationGooglePlayServicesProvider provider;
    /**
     * Starts true and is cleared by showLast the first time a last known location is available.
     */
    private boolean check_location = true;
    /**
     * Request code passed to every ActivityCompat.requestPermissions call in this class.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    private GoogleMap mGoogleMap;
    private SimpleArcDialog mDialog;
    private SupportMapFragment mSupportMapfragment;
    private Button currentBtn;
    /**
     * A single space means no point has been picked yet; the button compares latitude against it.
     * A map tap overwrites both fields with Double.toString text, e.g. 16.8661 becomes "16.8661",
     * and they are posted unchanged.
     */
    private String customer_latitude = " ";
    private String customer_longitude = " ";
    /**
     * Filled by Load_data_CheckTechnicialLoginByPinCode just before it is sent as
     * user_agent_string.
     */
    String mDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile);
        // Toolbar with a back arrow tinted black; the arrow's click arrives in
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView txtTitle = (TextView) findViewById(R.id.settitle);
        txtTitle.setText("Profile");

        // Loading dialog, not cancelable by the user, shown by SetTechnicialLatitudeLongitude and
        // closed only by the response handlers. The second setConfiguration call wins, so the arc
        // uses the two primary colors.
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.setConfiguration(configuration);

        mDialog.setCancelable(false);

        currentBtn = (Button) findViewById(R.id.currentBtn);

        ///Set data
        text1 = (TextView) findViewById(R.id.id_user);
        // text1 shows the full name, text2 the code, and location_ the shop name until a map tap
        // replaces it with an address.
        text2 = (TextView) findViewById(R.id.text1);
        location_ = (TextView) findViewById(R.id.text_detail);

        final CircleImageView imageView_profile = (CircleImageView) findViewById(R.id.imageViewProfile);

        // If the shared profile data or its getData() is null, the getter chain throws here. The
        // catch then treats the session as gone: it writes "false" to the LOGINUSER flag, opens
        // Login, finishes and returns, so nothing below runs.
        try {
            if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getImage_profile() != null) {
                if (!File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getImage_profile().isEmpty()) {
                    // Loads the photo URL as a bitmap and wraps it in a circular
                    // RoundedBitmapDrawable before setting it, instead of letting Glide set the
                    // raw bitmap.
                    Glide.with(getApplicationContext()).load(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getImage_profile()).asBitmap().into(new BitmapImageViewTarget(imageView_profile) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView_profile.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SharedPreferences sharedPreferencesLoginUser = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferencesLoginUser.edit();
            editor.putString("loginuser", "false");
            editor.commit();
            startActivity(new Intent(Activity_Profile.this, Login.class));
            finish();
            return;
        }

        PSI_Debug.out("getShop_name " + File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getShop_name());

        location_.setText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getShop_name());
        text1.setText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getFirstname() + " " + File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getLastname());
        // String concatenation turns the code into text whatever its type, so a null code shows as
        // "null".
        text2.setText("" + File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getCode());


        ImageView image_fiber = (ImageView) findViewById(R.id.image_1);
        ImageView image_sat = (ImageView) findViewById(R.id.image_2);
        ImageView image_air = (ImageView) findViewById(R.id.image_3);
        ImageView image_pw = (ImageView) findViewById(R.id.image_4);
        ImageView image_cctv = (ImageView) findViewById(R.id.image_5);

        // Product slots are fixed by position: 0 fiber, 1 sat, 2 air, 3 pw, 4 cctv. The list must
        // hold at least five entries, since these reads sit outside the try block above.
        if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getTechnicialProductAvailable().get(0).isTechnicial_available_this() == true) {
            image_fiber.setImageResource(R.drawable.fiber_active_01);
        } else {
            image_fiber.setImageResource(R.drawable.fiber_non_active_01);
        }

        if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getTechnicialProductAvailable().get(1).isTechnicial_available_this() == true) {
            image_sat.setImageResource(R.drawable.sat_active_02);
        } else {
            image_sat.setImageResource(R.drawable.sat_non_active_02);
        }
        if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getTechnicialProductAvailable().get(2).isTechnicial_available_this() == true) {
            image_air.setImageResource(R.drawable.air_active_03);
        } else {
            image_air.setImageResource(R.drawable.air_non_active_03);
        }
        if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getTechnicialProductAvailable().get(3).isTechnicial_available_this() == true) {
            image_pw.setImageResource(R.drawable.pwt_active_04);
        } else {
            image_pw.setImageResource(R.drawable.pwt_non_active_04);
        }
        if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getTechnicialProductAvailable().get(4).isTechnicial_available_this() == true) {
            image_cctv.setImageResource(R.drawable.cctv_active_05);
        } else {
            image_cctv.setImageResource(R.drawable.cctv_non_active_05);
        }


        // Asks for confirmation only after a map tap has stored a point. Yes sends it with
        // SetTechnicialLatitudeLongitude, No only closes the dialog, and with no point picked a
        // toast is shown instead.
        currentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!customer_latitude.equalsIgnoreCase(" ")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Profile.this);
                    builder.setMessage("Stamp location");
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.showe_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Sent data to server
                                    SetTechnicialLatitudeLongitude();
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(getString(R.string.showe_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(Activity_Profile.this, "You not stamp location!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When Play services are unavailable, an error dialog with request code 10 is shown and
        // onCreate returns. The map listeners, the my-location layer and SetMapView are then never
        // set up.
        int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (state != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(state, this, 10).show();
            return;
        } else {
            // All three lookups return the same fragment's map; mGoogleMap ends up holding it and
            // receives this activity as its click and long-click listener.
            GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs)).getMap();
            mSupportMapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs);
            mGoogleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs)).getMap();
            mGoogleMap = mSupportMapfragment.getMap();
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnMapLongClickListener(this);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // The my-location layer is enabled only if both fine and coarse permission are already
        // granted when the activity is created. A grant given later through onStart does not reach
        // this code until the activity is recreated.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {

            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        }

        // Replaces the earlier setOnMapClickListener(this), so taps land here. The map is cleared
        // first, which also removes the residence marker.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                //Clear All
                mGoogleMap.clear();
                //Location Maker
                BitmapDescriptor descriptor =
                        BitmapDescriptorFactory.fromResource(R.drawable.location_maker2);

                Geocoder geocoder;
                List<Address> addresses_list;
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                try {
                    // Asks for one address. With no result, get(0) throws and the catch skips the
                    // rest. Any geocoder failure does the same, leaving the old coordinates and
                    // text in place on an empty map.
                    addresses_list = geocoder.getFromLocation(
                            point.latitude, point.longitude, 1);
                    String addressLine = addresses_list.get(0).getAddressLine(0);
                    String city = addresses_list.get(0).getLocality();
                    String state = addresses_list.get(0).getAdminArea();
                    String country = addresses_list.get(0).getCountryName();
                    String postalCode = addresses_list.get(0).getPostalCode();
                    String knownName = addresses_list.get(0).getFeatureName();

                    // Coordinates are stored only after geocoding succeeded, so the button's
                    // sentinel check also means a readable address was found.
                    customer_latitude = new Double(point.latitude).toString();
                    customer_longitude = new Double(point.longitude).toString();

                    // The marker title and location_ both show the first address line, replacing
                    // the shop name in the text view.
                    MarkerOptions markerOptions = new MarkerOptions().position(point).title(addressLine).icon(descriptor);
                    mGoogleMap.addMarker(markerOptions);

                    location_.setText(addressLine);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Draws the residence marker from the profile data as the initial map content.
        SetMapView();
    }
    /**
     * Clears the map, then places a marker at the residence latitude and longitude parsed from
     * strings, titled with the shop name and with the code as snippet. It then centers and zooms
     * to level 8. A null or non-numeric coordinate makes parseDouble throw, which is caught and
     * leaves the map empty. Called from onCreate and after a successful reload.
     */
    private void SetMapView(){
        mGoogleMap.clear();
        try {
            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getResidence_latitude()), Double.parseDouble(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getResidence_longitude())))
                    .title(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getShop_name())
                    .snippet("" + File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getCode())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher_location)));
            LatLng latLng = new LatLng(Double.parseDouble(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getResidence_latitude()), Double.parseDouble(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getData().getResidence_longitude()));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(8.0f));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and it reports connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Back closes the screen directly, the same as the toolbar arrow below.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without fine location permission, only the request is made. With it, showLast decides
        // whether updates must be started.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_ID);
        } else {
            showLast();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates and activity recognition are stopped whenever the screen leaves the
        // foreground. onStart starts them again if needed.
        locationServiceUnavailable();
        SmartLocation.with(Activity_Profile.this).location().stop();
        SmartLocation.with(Activity_Profile.this).activity().stop();
    }

    /**
     * Required by the framework LocationListener interface; no framework updates are requested in
     * this class.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onActivityUpdated(DetectedActivity detectedActivity) {

    }

    /**
     * SmartLocation delivers fixes here because startLocation passes this activity as the
     * listener.
     */
    @Override
    public void onLocationUpdated(Location location) {

    }

    /**
     * Stops only SmartLocation's location stream; onStop stops activity recognition separately.
     */
    private void locationServiceUnavailable() {
        SmartLocation.with(Activity_Profile.this).location().stop();
    }

    /**
     * If SmartLocation already has a last known location, only the flag is cleared and no updates
     * start. Otherwise permission is checked again and the method returns after requesting it.
     * When granted, updates are started.
     */
    private void showLast() {
        if (SmartLocation.with(Activity_Profile.this).location().getLastLocation() != null) {
            if (check_location) {
                check_location = false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_ID);
                return;
            }

            // A null or empty LOCATION_PROVIDERS_ALLOWED value means no provider is on. The
            // settings screen is opened, but startLocation still runs right after it.
            String provider = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // No location provider enabled: open the system location settings
            if (provider == null || provider.equals("")) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            startLocation();
        }
    }

    private void startLocation() {

        // A fresh Play services provider is made on each call, with
        // setCheckLocationSettings(true). Location and activity-recognition updates both go to
        // this activity's callbacks until onStop stops them.
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        SmartLocation smartLocation = new SmartLocation.Builder(Activity_Profile.this).logging(true).build();
        smartLocation.location(provider).start(Activity_Profile.this);
        smartLocation.activity().start(Activity_Profile.this);

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }


    /**
     * Sends the picked point as the technician's position. A success does not close the loading
     * dialog. Instead it reloads the profile, and that call closes the dialog and redraws the map
     * with the returned residence coordinates. A refused stamp closes it and shows the reason.
     */
    private void SetTechnicialLatitudeLongitude() {
        // The dialog stays open across both requests on success and is closed by
        // Load_data_CheckTechnicialLoginByPinCode. Here it is closed only on refusal or failure.
        mDialog.show();
        String url_api = getString(R.string.url_Api) + "SetTechnicialLatitudeLongitude";
        Map<String, String> params = new HashMap<String, String>();
        // The technician id comes from the sign-in data and the token from
        // File_Confix_Data.getToken. The coordinates are the strings stored by the last map tap.
        params.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params.put("token", File_Confix_Data.getToken);
        params.put("latitude", customer_latitude);
        params.put("longitude", customer_longitude);
        // Builds a flat JSON body with the four keys, e.g.
        // {"technicial_id":"..","token":"..","latitude":"16.8661","longitude":".."}.
        JSONObject parameter = new JSONObject(params);

        // If encoding fails, entity stays null and the post goes out with that null entity.
        StringEntity entity = null;
        try {
            entity = new StringEntity(parameter.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Port 80 for http and 443 for https. The timeout is 120 * 1000 = 120000 ms. The header
        // values come from string resources, and the function header names the endpoint being
        // called.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetTechnicialLatitudeLongitude");


        // The handler is created on the main thread, so its callbacks run there and may touch the
        // dialog and views directly.
        client.post(getApplicationContext(), url_api, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json_result = null;
                try {
                    json_result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("SetTechnicialLatitudeLongitude" + json_result);
                SetJob setJob = new Gson().fromJson(json_result, SetJob.class);
                // A false status closes the dialog and shows the server's result_desc. A true
                // status keeps the dialog open and moves on to reloading the profile.
                if (!setJob.isStatus()) {
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), setJob.getResult_desc(), Toast.LENGTH_LONG).show();
                    return;
                }
                Load_data_CheckTechnicialLoginByPinCode();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only closes the dialog; no message is shown and the tapped marker
                // stays.
                mDialog.dismiss();
            }

        });

    }

    /**
     * Re-runs the PIN-code login check to fetch fresh profile data after a successful stamp, then
     * offers to redraw the map from it.
     */
    private void Load_data_CheckTechnicialLoginByPinCode() {
        // Manufacturer and model are joined with no separator, followed by labeled device, board,
        // brand and serial fields.
        mDeviceName = android.os.Build.MANUFACTURER + android.os.Build.MODEL + "  Device: " + android.os.Build.DEVICE + "  Board: " + android.os.Build.BOARD + "  Brand: " + android.os.Build.BRAND + " Serial: " + android.os.Build.SERIAL;
        String url_api = getString(R.string.url_Api) + "CheckTechnicialLoginByPinCode";
        Map<String, String> params = new HashMap<String, String>();
        params.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params.put("storage_token", File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token());
        // Uses the PIN stored in File_Confix_Data.pincode; the storage token comes from the
        // sign-in data.
        params.put("pincode", File_Confix_Data.pincode);
        params.put("user_agent", "Android");
        params.put("user_agent_string", mDeviceName);
        JSONObject parameter = new JSONObject(params);

        StringEntity entity = null;
        try {
            entity = new StringEntity(parameter.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "CheckTechnicialLoginByPinCode");

        client.post(getApplicationContext(), url_api, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json_result = null;
                try {
                    json_result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // Overwrites the shared static profile that onCreate and SetMapView read. The next
                // SetMapView therefore uses the residence coordinates returned by this call.
                Api_Data_CheckTechnicialLoginByPinCode data_list_CheckTechnicialLoginByPinCode = gson.fromJson(json_result, Api_Data_CheckTechnicialLoginByPinCode.class);
                File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = data_list_CheckTechnicialLoginByPinCode;
                // The dialog is closed as soon as the response is parsed. The text views filled in
                // onCreate are not refreshed here.
                mDialog.dismiss();

                // Builds the success prompt on the main thread through runOnUiThread.
                Activity_Profile.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PromptDialog(Activity_Profile.this)
                                .setDialogType(PromptDialog.DIALOG_TYPE_SUCCESS)
                                .setAnimationEnable(true)
                                .setTitleText("Marker SUCCESS")
                                .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(PromptDialog dialog) {
                                        dialog.dismiss();
                                        // Dismissing the prompt redraws the map. This removes the
                                        // tapped marker and shows the residence marker from the
                                        // reloaded data.
                                        SetMapView();
                                    }
                                }).show();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only closes the dialog, so the shared data and the map stay as they
                // were.
                mDialog.dismiss();
            }

        });

    }
}
