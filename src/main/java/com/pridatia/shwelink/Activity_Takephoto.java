/*
 * Lets the user pick two photos, one of the place of work and one of the router modem's number,
 * through an album picker. Each photo is compressed to a WEBP file and shown in its ImageView.
 * When the next button is tapped, the two files are uploaded to UploadImageJobTemporary one after
 * the other, and the second upload starts only from the first one's success callback. When both
 * success flags are set, a job summary request runs, its result is stored in File_Confix_Data, and
 * JobDetailConfrimSignaturepad opens. The shared field type_image tells onActivityResult which
 * slot the pending pick fills.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobHistoryDetail;
import com.pridatia.shwelink.model.GetJobSummaryPage;
import com.pridatia.shwelink.model.M_UploadImage;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Activity_Takephoto extends AppCompatActivity {
    static final int OPEN_MEDIA_PICKER = 1;

    /**
     * Each view is both the tap target that opens the picker for its slot and the preview of the
     * image picked for that slot.
     */
    private ImageView image_start1, image_stop1;
    private SimpleArcDialog mDialog;
    /**
     * The "go" lists belong to the first slot and the "stop" lists to the second. Each pick
     * replaces its list with a new one, so a list holds at most one entry. The name lists run in
     * step with the file lists and supply the multipart filename.
     */
    ArrayList<File> selectionResult_go = new ArrayList<>();
    ArrayList<File> selectionResult_stop = new ArrayList<>();
    ArrayList<String> selectionResult_go_name = new ArrayList<>();
    ArrayList<String> selectionResult_stop_name = new ArrayList<>();
    /**
     * Set to "1" by the first view's tap and "2" by the second's. onActivityResult sends any value
     * other than "1" to the stop slot.
     */
    String type_image = "";
    /**
     * Set to true only after the server answers an upload with a true status. StopImportImage
     * moves on only when both flags are true.
     */
    boolean check_data_go = false;
    boolean check_data_stop = false;
    private File actualImage;
    private File compressedImage;

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string: for example, a time of 14:05:00 comes out as "2:05
     * PM" after a day-month-year part with an abbreviated month name. Month names and AM/PM follow
     * the default locale. Returns null if the input does not match the pattern.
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
        setContentView(R.layout.activity_addjob_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the back arrow with the black_b colour; SRC_ATOP keeps the icon's shape and
        // replaces its colour.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        ///////////////////////////// Progressload
        mDialog = new SimpleArcDialog(this);
        // Not cancelable, so the user cannot dismiss the loading dialog while an upload chain is
        // still running.
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimary)
        });
        // This plain configuration is replaced at once by the next call, so the two-colour
        // configuration built above is the one the dialog uses.
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.setConfiguration(configuration);
        final TextView textView =  (TextView) findViewById(R.id.settitle);
        textView.setText("Take photo");
        image_start1 = (ImageView) findViewById(R.id.image_start1);
        image_stop1 = (ImageView) findViewById(R.id.image_stop1);

        image_start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
                // Without storage read permission, a tap only asks for it and does not open the
                // picker. The picker opens on a later tap, once permission has been granted.
                if (ContextCompat.checkSelfPermission(Activity_Takephoto.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Activity_Takephoto.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    // Recorded before the picker starts, because onActivityResult uses this value
                    // to decide which slot receives the returned image.
                    type_image = "1";
                    String[] mimeTypes = {"image/jpg","image/png","image/jpeg","image/gif"};
                    Intent mediaIntent = new Intent(getApplicationContext(), AlbumSelectActivity.class);
                    mediaIntent.setType("image/*");
                    mediaIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    // Limits the picker to a single image; onActivityResult reads only index 0 of
                    // the returned list.
                    mediaIntent.putExtra("limit",1);
                    // Request code 2000 is the only code onActivityResult handles.
                    startActivityForResult(mediaIntent, 2000);
                }
            }
        });


        image_stop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
                if (ContextCompat.checkSelfPermission(Activity_Takephoto.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Activity_Takephoto.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    // Marks the pending pick for the second (stop) slot; otherwise the flow is the
                    // same as the first view's.
                    type_image = "2";

                    String[] mimeTypes = {"image/jpg","image/png","image/jpeg","image/gif"};
                    Intent mediaIntent = new Intent(getApplicationContext(), AlbumSelectActivity.class);
                    mediaIntent.setType("image/*");
                    mediaIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    mediaIntent.putExtra("limit",1);
                    startActivityForResult(mediaIntent, 2000);
                }
            }
        });
        Button nextprocess = (Button) findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each missing photo shows its own toast, so both may show. status is true only if
                // the go list is not empty and the stop list is not empty. For example, with go
                // empty and stop filled, status becomes false at the first check and stays false.
                boolean status = false;

                if (selectionResult_go.size() < 1){
                    Toast.makeText(Activity_Takephoto.this, "Please  take  photo of the place of operation." , Toast.LENGTH_LONG).show();
                    status = false;

                }else {
                    status = true;

                }
                if (selectionResult_stop.size() < 1){
                    Toast.makeText(Activity_Takephoto.this, "Please  take  photo of router modem's number ." , Toast.LENGTH_LONG).show();
                    status = false;

                }
                PSI_Debug.out(""+selectionResult_stop.size()+" "+selectionResult_go.size());
                if (status == true) {
                    mDialog.show();
                    // A filled list always holds exactly one file, because each pick replaces the
                    // list, so this check passes whenever the validation above passed.
                    if (selectionResult_go.size() == 1){
                        // Clears the stop flag so that a success from an earlier run cannot
                        // satisfy StopImportImage before this run's second upload succeeds.
                        check_data_stop = false;
                        if (isOnline() ==true) {
                            PSI_Debug.out("Load data");
                            mDialog.setTitle("Loading image 1");
                            Load_data_UploadImageJobTemporary(0);
                        } else {
                            // When offline, the dialog is dismissed and nothing is uploaded, with
                            // no message to the user.
                            mDialog.dismiss();
                        }

                    }else {
                        Toast.makeText(Activity_Takephoto.this, "Please complete the picture before and after to work." , Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

    }
    @Override
    public void onBackPressed()
    {
        // Sets the tab MainActivity should select, then starts it. super is not called, so the
        // back press does not finish this activity.
        File_Confix_Data.selectTabAtPosition = 1;
        startActivity(new Intent(this, MainActivity.class));
    }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when an active network exists and reports connected or connecting. A null active
        // network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // The toolbar Up button follows the same path as onBackPressed.
                File_Confix_Data.selectTabAtPosition = 1;
                startActivity(new Intent(this, MainActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code with RESULT_OK and non-null data is handled. A cancelled
        // pick leaves the slot's earlier image and lists as they were.
        if (requestCode == 2000){
            if (resultCode == RESULT_OK){
                if (data != null) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    String fileRealPath = images.get(0).path;
                    String name = images.get(0).name;

                    PSI_Debug.out("path"+fileRealPath);

                    actualImage = new File(fileRealPath);
                    try {
                        // Scales the picked image to fit within 640x480 and encodes it as WEBP at
                        // quality 72. A new file is written into the public Pictures directory,
                        // and that file is what gets uploaded.
                        compressedImage = new Compressor(this)
                                .setMaxWidth(640)
                                .setMaxHeight(480)
                                .setQuality(72)
                                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .compressToFile(actualImage);
                    }catch (Exception e){
                        e.printStackTrace();
                        // Not the copy of an earlier pick: no bitmap, so "Not image" below.
                        compressedImage = null;
                    }

                    Bitmap bitmap= null;
                    try {
                        // The preview bitmap is decoded from the compressed file, not the
                        // original. When compression failed, compressedImage is null, this call
                        // throws, and bitmap stays null.
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(compressedImage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The slot is chosen by type_image. Each slot's file and name lists are
                    // rebuilt with the single new entry, so picking again overwrites the previous
                    // choice.
                    if (bitmap != null) {
                        if (type_image.equals("1")){
                            // Logs the compressed size in readable units, computed by
                            // getReadableFileSize.
                            PSI_Debug.out(""+String.format("Size : %s", getReadableFileSize(compressedImage.length())));
                             selectionResult_go = new ArrayList<File>();
                            selectionResult_go.add(compressedImage);
                             selectionResult_go_name = new ArrayList<String>();
                            selectionResult_go_name.add(name);
                            image_start1.setImageBitmap(bitmap);
                        }else {
                            PSI_Debug.out(""+String.format("Size : %s", getReadableFileSize(compressedImage.length())));

                            selectionResult_stop = new ArrayList<File>();
                            selectionResult_stop.add(compressedImage);
                            selectionResult_stop_name = new ArrayList<String>();
                            selectionResult_stop_name.add(name);
                            image_stop1.setImageBitmap(bitmap);

                        }

                    }else {
                        Toast.makeText(this, "Not image", Toast.LENGTH_LONG).show();


                    }


                }
            }
        }

    }
    /**
     * Uploads one image from the go list as a multipart form with the image part and job_id. On a
     * true status it chains straight into the second upload. It is called only with index 0, and
     * the filename is always read from index 0.
     */
    private void Load_data_UploadImageJobTemporary(int index){

        MediaType MEDIA_TYPE   = MediaType.parse("image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        String filenameS = selectionResult_go_name.get(0);
        File sourceFile = selectionResult_go.get(index);
        // The form field name is the prefix of the first image task plus "[0]"; for a prefix P the
        // field is "P[0]". getImageTask() must hold at least one entry, or get(0) throws.
        builder.addFormDataPart( File_Confix_Data.data_list_GetJobImageTask.getImageTask().get(0).getPrefix()+"[0]" ,filenameS, RequestBody.create(MEDIA_TYPE, sourceFile));
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("job_id",  File_Confix_Data.jobDetail.getTechnicial_job_id());
                // Connect, write and read timeouts are each 300 seconds, so a slow upload can take
                // up to five minutes per phase before onFailure runs.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(300, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS)
                        .readTimeout(300, TimeUnit.SECONDS)
                        .build();
                String base_URL = getString(R.string.url_Api);
                String Url = base_URL+"UploadImageJobTemporary";
                RequestBody requestBody = builder.build();

                // The request carries the API credentials from string resources as headers, and a
                // function header that names the endpoint.
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(Url)
                        .post(requestBody)
                        .addHeader("Content-Type", "multipart/form-data")
                        .addHeader("username",  getString(R.string.username))
                        .addHeader("password",  getString(R.string.password))
                        .addHeader("secretkey",  getString(R.string.secretkey))
                        .addHeader("function",  "UploadImageJobTemporary")
                        .build();
                // OkHttp runs these callbacks on a background thread, which is why the toast is
                // posted with runOnUiThread.
                okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PSI_Debug.out(""+e.getMessage().toString());
                        // Clears the first flag on failure, so a retry must upload the first image
                        // again before the chain can finish.
                        check_data_go = false;
                        call.cancel();
                        mDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // An error page is no answer: it ends as a failed request.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException(response.message()));
                            return;
                        }

                        // The response body can be read only once; the string is kept for logging
                        // and parsing.
                        String str = response.body().string();
                        PSI_Debug.out("myResponse " + str);
                        Gson gson = new Gson();
                        // The reply is parsed into M_UploadImage, and its status decides whether
                        // the chain goes on.
                        M_UploadImage data_list = gson.fromJson(str, M_UploadImage.class);
                        if(data_list.isStatus()){
                            check_data_go = true;
                            // The second upload starts only here, after the first has succeeded.
                            // This order is what guarantees check_data_go is true by the time
                            // StopImportImage runs. If offline at this point, the activity closes.
                            if (isOnline()==true) {
                                Load_data_UploadImageJobTemporary1(0);

                            } else {
                                mDialog.dismiss();
                                finish();
                            }



                        }else {

                            // On a false status, the dialog closes without a message and the chain
                            // stops, so the user has to tap next again.
                            if (mDialog!=null && mDialog.isShowing())
                                mDialog.dismiss();


                        }

                    }
                });


    }
    /**
     * Same request shape as the first upload, but for the stop slot: it uses the second image
     * task's prefix (getImageTask() needs at least two entries) and the stop file and name lists.
     */
    private void Load_data_UploadImageJobTemporary1(int index){

        MediaType MEDIA_TYPE   = MediaType.parse("image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        String filenameS = selectionResult_stop_name.get(index);
        File sourceFile = selectionResult_stop.get(index);
        builder.addFormDataPart( File_Confix_Data.data_list_GetJobImageTask.getImageTask().get(1).getPrefix()+"[0]" ,filenameS, RequestBody.create(MEDIA_TYPE, sourceFile));
        builder.setType(MultipartBody.FORM);
        PSI_Debug.out("filenameS "+filenameS);

        builder.addFormDataPart("job_id",  File_Confix_Data.jobDetail.getTechnicial_job_id());
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        String base_URL = getString(R.string.url_Api);
        String Url = base_URL+"UploadImageJobTemporary";
        RequestBody requestBody = builder.build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(Url)
                .post(requestBody)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("username",  getString(R.string.username))
                .addHeader("password",  getString(R.string.password))
                .addHeader("secretkey",  getString(R.string.secretkey))
                .addHeader("function",  "UploadImageJobTemporary")
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears the second flag so that StopImportImage cannot proceed until a later
                // second upload succeeds.
                check_data_stop = false;
                PSI_Debug.out(""+e.getMessage().toString());

                if (mDialog!=null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // An error page is no answer: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                String str = response.body().string();
                PSI_Debug.out("myResponse " + str);
                Gson gson = new Gson();
                M_UploadImage data_list = gson.fromJson(str, M_UploadImage.class);
                // Sets the second flag before calling StopImportImage, which needs both flags.
                if(data_list.isStatus()){
                    check_data_stop = true;
                    StopImportImage();

                }else {

                    if (mDialog!=null && mDialog.isShowing())
                        mDialog.dismiss();

                }
            }
        });

    }
    /**
     * Gate before the summary request. On the shown path it is reached only after both uploads
     * succeeded in order, so both flags are true. If the device is offline by then, the dialog is
     * cancelled and the activity finishes.
     */
    private void StopImportImage(){

        if (check_data_stop ==true && check_data_go == true) {
            if (isOnline()==true) {
                Load_data_GetJobSummaryPage();
            }else {
                if (mDialog!=null && mDialog.isShowing())
                mDialog.cancel();
                finish();
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
    }
    /**
     * Posts a JSON body with job_id, technicial_id and token to GetJobSummaryPage. Timeouts are
     * shorter than for the uploads: 10 seconds to connect and write, 60 to read.
     */
    private void Load_data_GetJobSummaryPage() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        JsonObject gsonObject = new JsonObject();
        gsonObject.addProperty("job_id",File_Confix_Data.jobDetail.getTechnicial_job_id());
        // The technician id is stored as a string and converted to a JSON number here; parseInt
        // throws if the string is not a plain integer.
        gsonObject.addProperty("technicial_id", Integer.parseInt(File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id()));
        gsonObject.addProperty("token", File_Confix_Data.getToken);
        RequestBody requestBody = RequestBody.create(JSON,  String.valueOf(gsonObject));
        String base_URL = getString(R.string.url_Api);
        String Url = base_URL+"GetJobSummaryPage";
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(Url)
                .post(requestBody)
                .addHeader("username",getString(R.string.username))
                .addHeader("password",  getString(R.string.password))
                .addHeader("secretkey",  getString(R.string.secretkey))
                .addHeader("function",  "GetJobSummaryPage")
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Both the dismiss and the toast run on the UI thread, because this callback
                // arrives on OkHttp's background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog!=null && mDialog.isShowing())
                            mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // An error page is no answer: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                String str = response.body().string();
                PSI_Debug.out("myResponse Load_data_GetJobSummaryPage " + str);
                Gson gson = new Gson();
                GetJobSummaryPage data_Result = gson.fromJson(str, GetJobSummaryPage.class);
                // The parsed summary is stored globally whatever its status, so the next screen
                // can read it.
                File_Confix_Data.getJobSummaryPage_list = data_Result;
// On success, the signature pad screen opens. This activity is not finished, so it stays on the
// back stack beneath it.
if(data_Result.isStatus()){

    if (mDialog!=null && mDialog.isShowing())
        mDialog.dismiss();
    Intent intent = new Intent(Activity_Takephoto.this, JobDetailConfrimSignaturepad.class);
    startActivity(intent);

} else {
    if (mDialog!=null && mDialog.isShowing())
        mDialog.dismiss();
    // Result code "-008" sends the user to the PIN login screen. Any other failure code simply
    // closes this activity.
    if (data_Result.getResult_code().equals("-008")) {
        Intent intent = new Intent(Activity_Takephoto.this, LoginPincode.class);
        startActivity(intent);
        finish();
    } else{
        finish();
    }

}



            }
        });

    }

    public String getReadableFileSize(long size) {
        // Zero or negative sizes return "0" and never reach log10, which would be undefined for
        // them.
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the number of whole powers of 1024 in size. For example, 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, so 1 group; 1536/1024 = 1.5, formatted as "1.5 KB". 500
        // gives 0 groups and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Loads the history detail for job getid and opens JobDetailConfrimSignaturepad with it stored
     * globally.
     */
    private void Load_data_GetJobHistoryDetail(int getid) {



        // Builds the request from the signed-in technician's id, the global token and the given
        // job id, then posts it with the async HTTP client instead of OkHttp.
        String base_URL = getString(R.string.url_Api);
        String Url = base_URL + "GetJobHistoryDetail";
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("technicial_id",File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token",  File_Confix_Data.getToken);
        // job_id goes into the JSON as a number, while technicial_id is sent as the string stored
        // at sign-in.
        jsonParams.put("job_id", getid);

        JSONObject parameter = new JSONObject(jsonParams);
        StringEntity entity = null;
        try {
            // If encoding fails, entity stays null and the post goes out with that null entity.
            entity = new StringEntity(parameter.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Uses ports 80 and 443 for http and https.
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // The timeout is given in milliseconds: 120000 is two minutes.
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password",  getString(R.string.password));
        client.addHeader("secretkey",  getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistoryDetail");

        // The response handler delivers its callbacks on the thread that created it, here the UI
        // thread, so the toasts and activity starts below need no runOnUiThread.
        client.post(getApplicationContext(), Url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String content = null;
                try {
                    // Decodes the raw response bytes as UTF-8 before Gson parses them.
                    content = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetJobHistoryDetail"+content);
                Gson gson = new Gson();
                GetJobHistoryDetail data_set = gson.fromJson(content.toString(), GetJobHistoryDetail.class);
                // The dialog closes before any branch runs, so each outcome below leaves it
                // hidden.
                mDialog.dismiss();
                if (data_set.isStatus()) {
// Even with a true status, result code "-010" is handled as a logout. Only other codes store the
// detail and open the signature pad.
if(data_set.getResult_code().equals("-010")) {
    // Marks the user as logged out and returns to the login screen.
    SharedPreferences pref = getApplicationContext().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor1 = pref.edit();
    editor1.putString("loginuser", "false");
    // commit writes the flag synchronously, so it is saved before the Login screen starts.
    editor1.commit();
    Intent intent = new Intent(getApplicationContext(), Login.class);
    startActivity(intent);
    finish();

} else {
    // Stored globally before JobDetailConfrimSignaturepad starts.
    File_Confix_Data.getHistoryDetail = data_set;

    Intent intent = new Intent(Activity_Takephoto.this, JobDetailConfrimSignaturepad.class);
    startActivity(intent);

}

                } else {
                    // With a false status, "-008" leads to the PIN login and "-010" to a full
                    // logout. Any other code only closes the dialog and leaves the user on this
                    // screen.
                    if (data_set.getResult_code().equals("-008")) {
                        Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                        startActivity(intent);
                        finish();
                    }else
                    if(data_set.getResult_code().equals("-010")) {
                        // Marks the user as logged out and returns to the login screen.
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = pref.edit();
                        editor1.putString("loginuser", "false");
                        editor1.commit();
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }


            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and non-2xx replies alike, showing the same "No internet"
                // message.
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });

    }

}
