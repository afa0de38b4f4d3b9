/*
 * Renders the job held in File_Confix_Data.data_list_JobDetailData in one pass in onCreate. It
 * shows the title and number, a reformatted creation time, the customer contact fields, the detail
 * text as HTML, and a map marker at the customer's coordinates. The button posts SetJobStartWork
 * for that job, using the technician id and token from the same static state. "-008" and "-010"
 * send the user to LoginPincode, or to Login after clearing the stored login flag; other failures
 * show the server's description. Because everything is read in onCreate, the shared job must be
 * set before this activity starts.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_JobDetailData;
import com.pridatia.shwelink.model.SetJob;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows a received job (File_Confix_Data.data_list_JobDetailData) in the detail layout; its button
 * sends SetJobStartWork and goes back to MainActivity on tab 1.
 */
public class JobDetailConfrim extends AppCompatActivity {

    /**
     * Non-cancelable loader shown while SetJobStartWork runs; it is closed in both callbacks and
     * in onDestroy.
     */
    private SimpleArcDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_active_list_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted with black_b using SRC_ATOP, so only its drawn pixels take the
        // colour and its shape is kept.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((TextView) findViewById(R.id.settitle)).setText("Start work");

        mDialog = new SimpleArcDialog(this);
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);

        // Read once here for display; the click path reads the job id again from the same static
        // field when it builds the request.
        M_JobDetailData.JobDetailBean job = File_Confix_Data.data_list_JobDetailData.getJobDetail();
        String created = "";
        try {
            // The input is dd/MM/yyyy with a 24-hour HH:mm, and the output uses a 12-hour clock
            // with AM/PM and English names, so an hour of 14 shows as 02 PM; on a ParseException,
            // created stays empty and the field shows blank.
            created = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"))
                    .format(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(job.getJob_created()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.text1)).setText(job.getJob_title());
        ((TextView) findViewById(R.id.text2)).setText(job.getJob_number() + "");
        ((TextView) findViewById(R.id.text3)).setText(created);
        ((TextView) findViewById(R.id.text4)).setText(job.getCustomer_contact());
        ((TextView) findViewById(R.id.text5)).setText(job.getCustomer_telephone() + "");
        ((TextView) findViewById(R.id.text6)).setText(job.getCustomer_address());
        HtmlTextView text_detail = (HtmlTextView) findViewById(R.id.text_detail);
        // Line breaks become <br /> so they survive HTML rendering: "a\r\nb" becomes "a<br />b",
        // and because \r\n is tried first a Windows line end yields a single break with no stray
        // \r.
        text_detail.setHtml(job.getJob_detail().replaceAll("(\r\n|\n)", "<br />"), new HtmlAssetsImageGetter(text_detail));

        GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapnavs)).getMap();
        // Both coordinate strings must parse as decimal numbers; otherwise parseDouble throws
        // NumberFormatException and onCreate fails.
        LatLng latLng = new LatLng(Double.parseDouble(job.getCustomer_latitude()), Double.parseDouble(job.getCustomer_longitude()));
        map.addMarker(new MarkerOptions().position(latLng).title(job.getCustomer_contact())
                .snippet(job.getCustomer_address()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher_location)));
        // The camera is centred on the marker without changing the zoom level.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        Button nextprocess = (Button) findViewById(R.id.nextprocess);
        nextprocess.setText("Start work");
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast; nothing is sent and the loader stays hidden.
                if (isOnline()) {
                    mDialog.show();
                    Load_data_SetJobStartWork();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes this activity rather than navigating to a parent, and
        // returning true marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the dialog window from outliving the destroyed activity when a response is still
        // pending.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void Load_data_SetJobStartWork() {
        String url = getString(R.string.url_Api) + "SetJobStartWork";
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("job_id", File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id());
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        StringEntity entity = null;
        try {
            // No charset argument is passed here, so StringEntity's default charset applies to the
            // JSON text.
            entity = new StringEntity(new JSONObject(jsonParams).toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same client settings as the other screens: standard SSL handling, ports 80 and 443, and
        // a 120000 ms (two minute) timeout.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        // The function header names the same endpoint that is appended to url_Api above.
        client.addHeader("function", "SetJobStartWork");
        client.post(getApplicationContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Dismissed first so that every branch below, including the ones that leave the
                // screen, closes the loader.
                mDialog.dismiss();
                String content = null;
                try {
                    content = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("SetJobStartWork" + content);
                SetJob setJob = new Gson().fromJson(content, SetJob.class);
                // A true status paired with code "-010" is not treated as success; it falls
                // through to the "-010" branch below.
                if (setJob.isStatus() && !"-010".equals(setJob.getResult_code())) {
                    // The tab index is stored in shared state before MainActivity starts, and
                    // finish removes this screen from the back stack.
                    File_Confix_Data.selectTabAtPosition = 1;
                    startActivity(new Intent(JobDetailConfrim.this, MainActivity.class));
                    finish();
                } else if ("-008".equals(setJob.getResult_code())) {
                    startActivity(new Intent(JobDetailConfrim.this, LoginPincode.class));
                    finish();
                } else if ("-010".equals(setJob.getResult_code())) {
                    // The login flag becomes the string "false" and is written synchronously by
                    // commit before Login opens.
                    SharedPreferences.Editor editor = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                    editor.putString("loginuser", "false");
                    editor.commit();
                    startActivity(new Intent(JobDetailConfrim.this, Login.class));
                    finish();
                } else {
                    // Other failures keep this screen open so the button can be tapped again.
                    Toast.makeText(getApplicationContext(), setJob.getResult_desc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mDialog.dismiss();
                // Reached for non-2xx responses as well as for lost connections.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }
}
