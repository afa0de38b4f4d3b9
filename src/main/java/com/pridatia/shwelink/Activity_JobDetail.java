/*
 * Shows the details of the job held in File_Confix_Data.data_list_JobDetailData and lets the user
 * dial the customer, navigate to the customer's coordinates, or accept or decline the job. That
 * shared job object must be filled before the activity starts, since onCreate reads it at once to
 * fill the text views and the map. The map is set up, and SetMapView places the single customer
 * marker, only when Google Play Services report success. Accepting posts to SetJobReceived and, on
 * a true status, sets selectTabAtPosition to 1 and opens MainActivity. Declining asks for a
 * reason, sets selectTabAtPosition to 0 and posts the reason to SetJobCancel; both requests use
 * JSON bodies and the same header set.
 */
package com.pridatia.shwelink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.SetJob;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Registered as the map's click and long-click listener in onCreate; the map and location
 * callbacks at the end of the class all have empty bodies.
 */
public class Activity_JobDetail extends AppCompatActivity implements
		GoogleMap.OnMapClickListener, 
		GoogleMap.OnMapLongClickListener,
		LocationListener{

	private SupportMapFragment mSupportMapfragment;
	/**
	 * Both fields come from the same R.id.mapnavs fragment. SetMapView adds the marker through
	 * mMap and moves the camera through mGoogleMap.
	 */
	private GoogleMap mGoogleMap,mMap;
	/**
	 * SetMapView empties this map on each call and then stores the customer marker with order
	 * number 0.
	 */
	private Map<Marker, Integer> markersOrderNumbers = new HashMap<Marker, Integer>();
	double lat=0.0,lon=0.0;
    private TextView text1,text2,text3,text4,text5,text6;
    private HtmlTextView text_detail;

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into day, abbreviated month, year and 12-hour time with
     * an AM/PM marker, using the device's default locale. If parsing fails it prints the stack
     * trace and returns null, not the input.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_active_list_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Retrieve the icon from resources
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        // Set a filter to color it
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        TextView titlebar = (TextView) findViewById(R.id.settitle);
        titlebar.setText("More details");

        // The created time is read as day/month/year with 24-hour time. It is rewritten as
        // weekday, day, full month name, year and 12-hour time in an English locale. If parsing
        // fails, the date row is left empty.
        DateFormat _Current = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat _date_Current = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a",new Locale("en", "EN"));

        String _current = "";

        try {
            Date date = _Current.parse(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_created());
            _current = _date_Current.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            _current = "";
        }

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
        text_detail = (HtmlTextView) findViewById(R.id.text_detail);
		text5.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		text6.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		text1.setText(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_title());
		// Appending an empty string makes the argument a String, so the CharSequence overload of
		// setText is used whatever type the getter returns.
		text2.setText(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_number()+"");
		text3.setText(_current);
        text4.setText(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_contact());
        text5.setText(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_telephone()+"");
        text6.setText(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_address());

        String text = File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_detail();
        // Each "\r\n" or lone "\n" becomes one HTML break, so "a\r\nb" turns into "a<br />b". The
        // alternation matches the two-character pair first, so a Windows line ending does not
        // produce two breaks.
        text = text.replaceAll("(\r\n|\n)", "<br />");

        // Renders the job detail as HTML; any images it references are resolved through
        // HtmlAssetsImageGetter.
        text_detail.setHtml(text,
                new HtmlAssetsImageGetter(text_detail));

         text5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNo = File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_telephone();
			    // ACTION_DIAL only opens the dialer with the number filled in, so the user still
			    // confirms the call.
			    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNo, null));
			    startActivity(callIntent);
				
			}
		});
         
         text6.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Builds "latitude,longitude" from the stored coordinate strings. The
 				// google.navigation URI asks an installed navigation app to route to that point.
 				String navigation = File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_latitude()+","+File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_longitude();
 			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+navigation));
 			    startActivity(intent);
 				
 				
 			}
 		});
         
         
         
        Button nextprocess = (Button) findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The positive button accepts the job. The negative button opens the reason dialog
                // for declining.
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_JobDetail.this);
                builder.setMessage(getString(R.string.operation));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.ok_job), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request is sent only when a network is available; otherwise a toast
                        // is shown. The cancel call below runs in both branches, so the dialog
                        // closes either way.
                        if (isOnline()) {
                            Load_data_SetJobReceived();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(),"No Internet" ,Toast.LENGTH_SHORT ).show();
                        }
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton(getString(R.string.ok_no_job), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the cancellation-reason dialog; this confirmation dialog closes in
                        // the same step.
                        DialogCancelJob();
                        dialog.cancel();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        // Any result other than SUCCESS shows the Play Services error dialog with request code 10.
        // The map branch is then skipped, so mMap and mGoogleMap stay null and SetMapView is not
        // called.
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(Activity_JobDetail.this);
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are
            // not available
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                    this, requestCode);
            dialog.show();
        } else { // Google Play Services are available

            // Getting reference to the SupportMapFragment of the layout
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapnavs);

            GoogleMap googleMap = supportMapFragment.getMap();
            
            
            // The fragment is looked up again for the fields, so mSupportMapfragment, mMap and
            // mGoogleMap all refer to the map in R.id.mapnavs.
            mSupportMapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs);
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs)).getMap();

            mGoogleMap = mSupportMapfragment.getMap();
            
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Taps and long presses reach this activity's handlers, which have empty bodies.
            mGoogleMap.setOnMapClickListener(this);
            mGoogleMap.setOnMapLongClickListener(this);
            
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            
            
            SetMapView();

        }

	}
	
/**
 * Clears both map references and the marker table, then places one marker at the customer's
 * coordinates. Double.parseDouble throws a NumberFormatException if either coordinate string is
 * not numeric, and a NullPointerException if it is null.
 */
private void SetMapView(){
		
		
		mMap.clear();
		mGoogleMap.clear();
		markersOrderNumbers.clear();
		
		// The marker shows the customer contact as its title and the address as its snippet, with
		// the app's location icon.
		Marker firstmarker = mMap.addMarker(new MarkerOptions()
		.position(new LatLng(Double.parseDouble(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_latitude()), Double.parseDouble(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_longitude())))
		.title(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_contact())
		.snippet(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_address())
		.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher_location)));
		
		markersOrderNumbers.put(firstmarker, 0);
		
		
		// moveCamera centres the map on the customer at once without changing the zoom.
		// animateCamera then zooms to level 8 around that centre.
		LatLng lastlatlng = new LatLng(Double.parseDouble(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_latitude()), Double.parseDouble(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_longitude()));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(lastlatlng));
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(8));
		
	}


	/**
	 * Returns true only when an active network exists and is connected or still connecting. A
	 * connecting network passes this check, so a request can still end in onFailure.
	 */
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
	 /**
	  * Back and the toolbar home button both just finish this activity, returning to whatever lies
	  * beneath it on the back stack.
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
			}
			return super.onOptionsItemSelected(item);
	        }
	 
	 /**
	  * These lifecycle overrides only call the superclass and add no behaviour.
	  */
	 @Override
		protected void onStart() {
			super.onStart();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}

    /**
     * Posts job_id, technicial_id and the shared token as a JSON object to the SetJobReceived
     * endpoint. The function header and the URL suffix both name that endpoint.
     */
    private void Load_data_SetJobReceived() {

        String url1 = getString(R.string.url_Api)+"SetJobReceived";
        HashMap<String, String> JobJSon = new HashMap<String, String>();
        JobJSon.put("job_id", File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id());
        JobJSon.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        JobJSon.put("token", File_Confix_Data.getToken);

        // The JSON body is built from a HashMap, so the order of its keys is not fixed.
        JSONObject jobcustomer = new JSONObject(JobJSon);
        StringEntity params = null;
        try {
            params = new StringEntity(jobcustomer.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The arguments ask for no NoHttpResponseException workaround and keep the default ports:
        // 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // 120 * 1000 = 120000 ms, a two-minute timeout.
        client.setTimeout(120 * 1000);
        // The three credential headers are read from string resources on every request.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetJobReceived");

        // The handler is created on the UI thread, so its callbacks run there. That is why they
        // can show toasts and start activities directly.
        client.post(getApplicationContext(), url1, params, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP status is "200 OK"

                        String correctedResponse = null;
                        try {
                            // Decodes the response body as UTF-8 text before logging and parsing
                            // it.
                            correctedResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        PSI_Debug.out("CUSTOMER" + correctedResponse);

                        PSI_Debug.out("CUSTOMER" + correctedResponse);

                        // Gson maps the response onto SetJob. A true status leads to MainActivity,
                        // and result code "-008" leads to LoginPincode. Any other failure leaves
                        // the screen open with no message.
                        SetJob getJob = new Gson().fromJson(correctedResponse.toString(), SetJob.class);

                        if (getJob.isStatus()) {

                            // The shared tab index is written before MainActivity is started. This
                            // activity then finishes so that Back does not return to the accepted
                            // job.
                            File_Confix_Data.selectTabAtPosition = 1;
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);

                            Activity_JobDetail.this.finish();
                        } else if (getJob.getResult_code().equals("-008")) {
                            Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                            startActivity(intent);

                            Activity_JobDetail.this.finish();
                        }
                    }

                    // A failed request shows "No internet" and the activity stays open.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401,
                        // 403, 404)
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                    }
                });


    }

    /**
     * Sends the same fields as the accept request, plus the user's reason, to SetJobCancel. The
     * caller has already set selectTabAtPosition to 0.
     */
    private void Load_data_SetJobCancel(String reason) {

        String url1 = getString(R.string.url_Api)+"SetJobCancel";
        HashMap<String, String> JobJSon = new HashMap<String, String>();
        JobJSon.put("job_id", File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id());
        JobJSon.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        JobJSon.put("token", File_Confix_Data.getToken);
        JobJSon.put("reason", reason);
        JSONObject jobcustomer = new JSONObject(JobJSon);
        StringEntity params = null;
        try {
            params = new StringEntity(jobcustomer.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetJobCancel");

        client.post(this, url1, params, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        // called when response HTTP status is "200 OK"

                        String correctedResponse = null;
                        try {
                            correctedResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A successful cancellation is only logged. The response is not parsed and
                        // the activity stays open.
                        PSI_Debug.out("CUSTOMER" + correctedResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401,
                        // 403, 404)
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                    }
                });


    }

    /**
     * Builds the reason dialog from user_input_dialog_box. Of the two setCancelable calls, the
     * later true one takes effect, so Back or a touch outside closes the dialog without sending.
     */
    private void DialogCancelJob() {


        LayoutInflater inflater = LayoutInflater.from(Activity_JobDetail.this);
        final View promptView = inflater.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder  = new AlertDialog.Builder(Activity_JobDetail.this);
        builder.setView(promptView);

        final EditText userInputDialogEditText = (EditText) promptView.findViewById(R.id.userInputDialog);
        builder
                .setCancelable(false)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok_send),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isOnline()) {
                                    // The tab index is set to 0 before the request is made, so it
                                    // stays 0 even if the request later fails.
                                    File_Confix_Data.selectTabAtPosition = 0;
                                    // The reason is read when the button is pressed; an empty
                                    // field is sent as an empty string.
                                    Load_data_SetJobCancel( userInputDialogEditText.getText().toString() );
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(),"No Internet" ,Toast.LENGTH_SHORT ).show();
                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.no_job_Cencel),
                        new DialogInterface.OnClickListener() {
                            // Closes the dialog without sending any request.
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        }
                );

        builder.create().show();



    }

	/**
	 * Map clicks and long clicks are ignored.
	 */
	@Override
	public void onMapClick(LatLng point) {
		
	}
	
	@Override
	public void onMapLongClick(LatLng point) {
		
	}
	
	/**
	 * Location changes and provider events are ignored; these methods have no bodies.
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

}
