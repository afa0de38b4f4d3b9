/*
 * Collects a job description, then sends it to SetAddJobDetail together with the customer details
 * already held in the static File_Confix_Data fields. On success it chains a GetJobImageTask
 * request for the new job and then opens Activity_Takephoto. The two requests run strictly in
 * order: the first response object is stored in File_Confix_Data.jobDetail, and the second request
 * reads the job id from it. One loading dialog covers both calls; it stays up across the hand-off
 * and is closed by whichever callback ends the chain. newClient and entity build both requests,
 * and leaveOnCode handles the result codes that send the user away.
 */
package com.pridatia.shwelink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobImageTask;
import com.pridatia.shwelink.model.M_SetAddJobDetail;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Last step of adding a job: the detail text is sent with the customer kept in File_Confix_Data
 * (SetAddJobDetail), then the new job's image tasks are loaded and Activity_Takephoto opens.
 */
public class ActivityAddJobDetail_AddDetail extends AppCompatActivity {

    /**
     * Non-cancelable loader shown from the button tap until the request chain ends, so a back
     * press cannot close it mid-request.
     */
    private SimpleArcDialog mDialog;
    private EditText detail_job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_job_detail_text);
        mDialog = new SimpleArcDialog(this);
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);

        detail_job = (EditText) findViewById(R.id.detail_job);
        Button nextprocess = (Button) findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces or new lines count as empty, but the
                // untrimmed text is what gets sent, so leading and trailing spaces reach the
                // server.
                if (detail_job.getText().toString().trim().equals("")) {
                    detail_job.setError("Please input the job detail.");
                } else if (isOnline()) {
                    // Shown before the request starts so the screen stays covered while it runs.
                    mDialog.show();
                    Load_data_SetAddJobDetail(detail_job.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no default network, which makes this
        // false; a network that is still connecting already counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity when it is destroyed
        // while a request is still pending.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private AsyncHttpClient newClient(String function) {
        // Arguments are: standard SSL handling, port 80 for http and port 443 for https; the
        // timeout is 120 * 1000 = 120000 ms, two minutes.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        // Every request carries the same credential headers read from string resources, plus a
        // function header that repeats the endpoint name appended to url_Api.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", function);
        return client;
    }

    private StringEntity entity(HashMap<String, Object> jsonParams) {
        try {
            // The map becomes a JSON object body encoded as UTF-8; on any exception the stack
            // trace is printed and null is returned to the caller.
            return new StringEntity(new JSONObject(jsonParams).toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Handles "-008" and "-010" as the other screens do; returns true when it left the screen. */
    private boolean leaveOnCode(String result_code) {
        // Putting the constant first in equals keeps a null result code from throwing; null
        // matches neither branch and false is returned.
        if ("-008".equals(result_code)) {
            startActivity(new Intent(ActivityAddJobDetail_AddDetail.this, LoginPincode.class));
            finish();
            return true;
        } else if ("-010".equals(result_code)) {
            // The stored loginuser flag becomes the string "false" and is written synchronously by
            // commit before Login is started.
            SharedPreferences.Editor editor = getSharedPreferences("LOGINUSER", MODE_PRIVATE).edit();
            editor.putString("loginuser", "false");
            editor.commit();
            startActivity(new Intent(ActivityAddJobDetail_AddDetail.this, Login.class));
            finish();
            return true;
        }
        return false;
    }

    private void Load_data_SetAddJobDetail(String detail) {
        HashMap<String, Object> jsonParams = new HashMap<>();
        // Every field except job_detail comes from static File_Confix_Data state filled by earlier
        // screens, so that state has to be set before this screen sends anything.
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        jsonParams.put("technicial_skill_id", File_Confix_Data.technicial_skill_id);
        jsonParams.put("customer_name", File_Confix_Data.customer_name);
        jsonParams.put("customer_telephone", File_Confix_Data.customer_telephone);
        jsonParams.put("customer_address", File_Confix_Data.customer_address);
        jsonParams.put("customer_latitude", File_Confix_Data.customer_latitude);
        jsonParams.put("customer_longitude", File_Confix_Data.customer_longitude);
        jsonParams.put("customer_state", File_Confix_Data.customer_state);
        jsonParams.put("customer_zipcode", File_Confix_Data.customer_zipcode);
        jsonParams.put("job_detail", detail);
        newClient("SetAddJobDetail").post(getApplicationContext(), getString(R.string.url_Api) + "SetAddJobDetail",
                entity(jsonParams), "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String content = null;
                try {
                    // UTF-8 is always supported by Java, so the catch is not expected to run; if
                    // it did, content would stay null.
                    content = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("SetAddJobDetail" + content);
                M_SetAddJobDetail setAddJobDetail = new Gson().fromJson(content, M_SetAddJobDetail.class);
                // Example: a status of true with result code "-010" is not treated as success; it
                // falls to the else branch, where leaveOnCode clears the login flag and opens
                // Login.
                if (setAddJobDetail.isStatus() && !"-010".equals(setAddJobDetail.getResult_code())) {
                    // Stored before the next call because Load_data_GetJobImageTask reads the new
                    // job's id from this field.
                    File_Confix_Data.jobDetail = setAddJobDetail;
                    // The dialog stays open across this hand-off; the second request's callbacks
                    // close it.
                    Load_data_GetJobImageTask();
                } else {
                    mDialog.dismiss();
                    // Codes "-008" and "-010" leave the screen; any other failed code shows the
                    // server's result_desc and keeps the typed text for another try.
                    if (!leaveOnCode(setAddJobDetail.getResult_code())) {
                        Toast.makeText(getApplicationContext(), setAddJobDetail.getResult_desc(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mDialog.dismiss();
                // Transport errors and non-2xx responses both end here with the same message.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Same request as ActivitySetJobStartWork's, for the job just added. */
    private void Load_data_GetJobImageTask() {
        HashMap<String, Object> jsonParams = new HashMap<>();
        // Depends on File_Confix_Data.jobDetail having been set by the SetAddJobDetail success
        // path just before this call.
        jsonParams.put("job_id", File_Confix_Data.jobDetail.getTechnicial_job_id());
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        newClient("GetJobImageTask").post(getApplicationContext(), getString(R.string.url_Api) + "GetJobImageTask",
                entity(jsonParams), "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Dismissed before parsing, so every outcome of this response leaves the loader
                // closed.
                mDialog.dismiss();
                String content = null;
                try {
                    content = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetJobImageTask" + content);
                GetJobImageTask getJobImageTask = new Gson().fromJson(content, GetJobImageTask.class);
                // The parsed response is stored whether or not its status is true;
                // Activity_Takephoto is only started when status is true.
                File_Confix_Data.data_list_GetJobImageTask = getJobImageTask;
                if (getJobImageTask.isStatus()) {
                    startActivity(new Intent(ActivityAddJobDetail_AddDetail.this, Activity_Takephoto.class));
                    finish();
                } else {
                    // Only the two leave codes act here; for any other failed code this screen
                    // stays open with no message.
                    leaveOnCode(getJobImageTask.getResult_code());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }
}
