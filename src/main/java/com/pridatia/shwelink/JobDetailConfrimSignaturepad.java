/*
 * Builds a summary from File_Confix_Data.getJobSummaryPage_list: job number, title, customer, and
 * a comma-separated list of picture file names. A SignaturePad below it captures the customer's
 * signature. On confirm, the drawn signature is compressed to PNG, Base64-encoded and posted with
 * the job id, technician id and token. Success stores tab 1 and returns to MainActivity, while
 * "-008" and "-010" route to the PIN or login screens. Any other failure shows result_desc.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobSummaryPage;
import com.pridatia.shwelink.model.M_JobDetailData;
import com.pridatia.shwelink.model.SetJob;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Last step of a job (from JobDetailImage and Activity_Takephoto): shows the summary kept in
 * File_Confix_Data.getJobSummaryPage_list, takes the customer's signature and sends SetJobSuccess.
 */
public class JobDetailConfrimSignaturepad extends AppCompatActivity {

    /**
     * Loader shown from the confirm tap until the SetJobSuccess response arrives.
     */
    private SimpleArcDialog mDialog;
    /**
     * Kept as a field so the click handler can check isEmpty and read the bitmap at tap time.
     */
    private SignaturePad signature_pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_signaturepad);
        mDialog = new SimpleArcDialog(this);
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);

        M_JobDetailData.JobDetailBean job = File_Confix_Data.getJobSummaryPage_list.getJobDetail();
        ((TextView) findViewById(R.id.summary_job_number)).setText("Job number: " + job.getJob_number());
        ((TextView) findViewById(R.id.summary_job_title)).setText(job.getJob_title());
        ((TextView) findViewById(R.id.summary_customer)).setText("Customer: " + job.getCustomer_contact());
        String names = "";
        // Joins file names with ", " between them: names a.jpg and b.jpg give "a.jpg, b.jpg", and
        // an empty list leaves "Pictures: " with nothing after it.
        for (GetJobSummaryPage.ImageTaskBean image : File_Confix_Data.getJobSummaryPage_list.getImageTask()) {
            names += (names.equals("") ? "" : ", ") + image.getFile_name();
        }
        ((TextView) findViewById(R.id.summary_images)).setText("Pictures: " + names);

        signature_pad = (SignaturePad) findViewById(R.id.signature_pad);
        Button signature_confirm = (Button) findViewById(R.id.signature_confirm);
        signature_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty stays true until something is drawn, so a blank pad sends nothing.
                if (signature_pad.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please sign.", Toast.LENGTH_LONG).show();
                } else if (isOnline()) {
                    mDialog.show();
                    Load_data_SetJobSuccess(signature_pad.getSignatureBitmap());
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
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void Load_data_SetJobSuccess(Bitmap signature) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("job_id", File_Confix_Data.getJobSummaryPage_list.getJobDetail().getJob_id());
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        // NO_WRAP keeps the Base64 text on one line with no inserted line breaks, so it stays a
        // single plain JSON string value.
        jsonParams.put("signature", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        StringEntity entity = null;
        try {
            entity = new StringEntity(new JSONObject(jsonParams).toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Client settings match the other screens: ports 80 and 443 and a 120000 ms timeout.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetJobSuccess");
        client.post(getApplicationContext(), getString(R.string.url_Api) + "SetJobSuccess", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Closed before branching so the loader is gone whichever way the response is
                // handled.
                mDialog.dismiss();
                String content = null;
                try {
                    content = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("SetJobSuccess" + content);
                SetJob setJob = new Gson().fromJson(content, SetJob.class);
                // A true status with code "-010" is not a success and is handled by the "-010"
                // branch.
                if (setJob.isStatus() && !"-010".equals(setJob.getResult_code())) {
                    File_Confix_Data.selectTabAtPosition = 1;
                    startActivity(new Intent(JobDetailConfrimSignaturepad.this, MainActivity.class));
                    finish();
                } else if ("-008".equals(setJob.getResult_code())) {
                    startActivity(new Intent(JobDetailConfrimSignaturepad.this, LoginPincode.class));
                    finish();
                } else if ("-010".equals(setJob.getResult_code())) {
                    // The stored login flag becomes "false" and is committed synchronously before
                    // Login starts.
                    SharedPreferences.Editor editor = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                    editor.putString("loginuser", "false");
                    editor.commit();
                    startActivity(new Intent(JobDetailConfrimSignaturepad.this, Login.class));
                    finish();
                } else {
                    // Other failures keep this screen, with the signature still on the pad, so
                    // confirm can be tapped again.
                    Toast.makeText(getApplicationContext(), setJob.getResult_desc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mDialog.dismiss();
                // Reached on transport errors and on non-2xx answers alike.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }
}
