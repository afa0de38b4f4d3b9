/*
 * Lets a technician attach two photos to a job, a start photo and a stop photo, then compresses
 * them and uploads them one after the other before opening the job summary. Tapping either image
 * view sets type_image and opens a single-image album picker, and onActivityResult compresses the
 * chosen file and stores it in the matching list. The next-process button checks that both lists
 * are filled, shows the progress dialog and starts a chain: the start upload calls the stop upload
 * on success, which calls StopImportImage, which requests the summary page only when both check
 * flags are true. Job id, image task prefixes, technician id and token are read from static fields
 * of File_Confix_Data, so those must be set before an upload starts.
 */
package com.pridatia.shwelink;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import com.pridatia.shwelink.model.GetJobSummaryPage;
import com.pridatia.shwelink.model.M_UploadImage;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JobDetailImage  extends AppCompatActivity {

/**
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "dd-MMM-yyyy h:mm a" form. Text that does not match
 * the input pattern makes parse throw, the ParseException is caught, and str keeps its initial
 * null, so callers can get null back. Neither format sets a locale, so month abbreviations and the
 * AM/PM marker follow the device locale.
 */
public String parseDateToddMMyyyy(String time) {
    String outputPattern = "dd-MMM-yyyy h:mm a";
    String inputPattern = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

    String str = null;
    try {

        Date date = inputFormat.parse(time);
        str = outputFormat.format(date);
    } catch (ParseException e) {
        e.printStackTrace();
    }
    return str;

}


    /**
     * Each view both shows the chosen photo and is the tap target that opens the picker for its
     * slot.
     */
    private ImageView image_start1, image_stop1;
    private SimpleArcDialog mDialog;

    /**
     * Each list holds at most one compressed file, because onActivityResult replaces the list
     * rather than appending to it. Each name list runs parallel to its file list, and its entry is
     * the name the picker reported for the original image.
     */
    ArrayList<File> selectionResult_go = new ArrayList<File>();
    ArrayList<File> selectionResult_stop = new ArrayList<File>();
    ArrayList<String> selectionResult_go_name = new ArrayList<String>();
    ArrayList<String> selectionResult_stop_name = new ArrayList<String>();
    /**
     * "1" sends the next picker result to the start lists; any other value, which is "2" from the
     * stop view, sends it to the stop lists.
     */
    String type_image = "";
    /**
     * Each flag is set true when its upload's server status succeeds and false when that upload
     * fails. StopImportImage goes on only when both are true.
     */
    boolean check_data_go = false;
    boolean check_data_stop = false;
    /**
     * Working files for the current pick. Both are cleared on every tap, so a failed pick cannot
     * reuse the previous photo.
     */
    private File compressedImage = null;
    private File actualImage = null;


    /**
     * Used as the request code when asking for storage read permission.
     */
    static final int OPEN_MEDIA_PICKER = 1;  // The request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_active_importimage);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // SRC_ATOP keeps the icon's shape and alpha but paints it in the black_b color.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The dialog cannot be cancelled by the user. Each branch of the upload chain that ends
        // the work dismisses it, and onDestroy also does.
        mDialog = new SimpleArcDialog(JobDetailImage.this);
        mDialog.setCancelable(false);

        mDialog.setTitle(getResources().getString(R.string.loading));

        // The arc alternates between the two theme colors; this configuration is the one applied
        // last.
        ArcConfiguration configurationb = new ArcConfiguration(JobDetailImage.this);
        configurationb.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});


        mDialog.setConfiguration(new ArcConfiguration(JobDetailImage.this));

        mDialog.setConfiguration(configurationb);

        TextView titleToolbar = (TextView) findViewById(R.id.settitle);
        titleToolbar.setText("Work process");
        image_start1 = (ImageView) findViewById(R.id.image_start1);
        image_stop1 = (ImageView) findViewById(R.id.image_stop1);
        image_start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compressedImage = null;
                actualImage = null;
                // Without storage permission a tap only requests it. The picker opens on a later
                // tap once permission has been granted.
                if (ContextCompat.checkSelfPermission(JobDetailImage.this, android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(JobDetailImage.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            OPEN_MEDIA_PICKER);
                } else {
                    // The slot is recorded before the picker starts because onActivityResult gets
                    // no other hint about which view asked.
                    type_image = "1";
                    String[] mimeTypes = {"image/jpg", "image/png", "image/jpeg", "image/gif"};
                    Intent intent = new Intent(getApplicationContext(), AlbumSelectActivity.class);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    // set limit on number of images that can be selected
                    intent.putExtra("limit", 1);
                    // Request code 2000 is the value onActivityResult checks; the limit of 1 is
                    // why only the first returned image is read.
                    startActivityForResult(intent, 2000);


                }
            }
        });

        image_stop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compressedImage = null;
                actualImage = null;
                if (ContextCompat.checkSelfPermission(JobDetailImage.this, android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(JobDetailImage.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            OPEN_MEDIA_PICKER);
                } else {
                    // Marks the stop slot; the rest of this handler matches the start view's
                    // handler.
                    type_image = "2";
                    String[] mimeTypes = {"image/jpg", "image/png", "image/jpeg", "image/gif"};
                    Intent intent = new Intent(getApplicationContext(), AlbumSelectActivity.class);
                    intent.setType("image/*");

                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

                    // set limit on number of images that can be selected
                    intent.putExtra("limit", 1);
                    startActivityForResult(intent, 2000);
                }
            }
        });

        Button nextprocess = (Button) findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks run independently, so when both photos are missing both toasts are
                // shown.
                boolean complete = true;
                if (selectionResult_go.size() < 1) {
                    complete = false;
                    Toast.makeText(JobDetailImage.this, "Please  take  photo of the place of operation.", Toast.LENGTH_LONG).show();
                }
                if (selectionResult_stop.size() < 1) {
                    complete = false;
                    Toast.makeText(JobDetailImage.this, "Please  take  photo of router modem's number .", Toast.LENGTH_LONG).show();
                }

                PSI_Debug.out(selectionResult_stop.size()+" "+selectionResult_go.size());
                if (complete) {
                    mDialog.show();
                    // Each list only ever holds zero or one file, so once both checks pass this
                    // test holds.
                    if (selectionResult_go.size() == 1) {
                        // Clearing the stop flag means a success left over from an earlier run
                        // cannot let StopImportImage continue before this run's stop upload
                        // succeeds.
                        check_data_stop = false;
                        boolean isnetwork = isOnline();
                        if (isnetwork) {
                            PSI_Debug.out("Load data");
                            mDialog.setTitle("Loading image " + 1);
                            Load_data_UploadImageJobTemporary(0);

                        } else {
                            // With no network the dialog is closed and nothing is sent, with no
                            // message to the user.
                            mDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(JobDetailImage.this, "Please complete the picture before and after to work.", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }
    @Override
    public void onBackPressed() {

        // Sets the tab MainActivity should select and starts it. super.onBackPressed is not
        // called, so this activity is not finished here.
        File_Confix_Data.selectTabAtPosition=1;
        Intent intent = new Intent(JobDetailImage.this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * True when there is an active network that is connected or in the middle of connecting. A
     * device with no active network gives null and so false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow does the same as back; any other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                File_Confix_Data.selectTabAtPosition=1;

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * These lifecycle hooks only forward to the superclass.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the album picker started with request code 2000
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            // The picker returns a list of its own Image models. With the limit set to 1 only
            // index 0 is read; a missing or empty list is caught below, leaving actualImage null
            // and the name empty.
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            String uri = "";
            String name_fileImage="";

            try {
                uri = images.get(0).path;
                name_fileImage=images.get(0).name;
                PSI_Debug.out("path"+uri);
                actualImage = new File(uri);

            }
            catch (Exception e)
            {

                e.printStackTrace();
            }

            Bitmap bitmap = null;
            try {

                // Scales the photo to fit within 640 by 480, encodes it as WEBP at quality 72 and
                // writes it to the public Pictures directory. If actualImage is null or
                // compression throws, compressedImage ends up null.
                compressedImage = new Compressor(this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(72)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .compressToFile(actualImage);
            } catch (Exception e) {
                compressedImage = null;
                e.printStackTrace();
            }
            try {
                // Decoding the compressed file back into a bitmap gives the preview and also tests
                // that the result is a readable image. A null compressedImage makes Uri.fromFile
                // throw, which is caught, so bitmap stays null and the "Not file type image" toast
                // is shown.
                bitmap = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), Uri.fromFile(compressedImage));


            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                if (type_image.equals("1")) {
                    // The list is recreated so it holds just the latest pick; tapping the same
                    // slot again replaces the earlier photo.
                    selectionResult_go = new ArrayList<File>();

                    selectionResult_go.add(compressedImage);
                    selectionResult_go_name = new ArrayList<String>();

                    selectionResult_go_name.add(name_fileImage);
                    image_start1.setImageBitmap(bitmap);


                } else {

                    // Logs the compressed size in readable units from getReadableFileSize.
                    PSI_Debug.out(""+String.format("Size : %s", getReadableFileSize(compressedImage.length())));
                    selectionResult_stop = new ArrayList<File>();

                    selectionResult_stop.add(compressedImage);
                    selectionResult_stop_name = new ArrayList<String>();

                    selectionResult_stop_name.add(name_fileImage);
                    image_stop1.setImageBitmap(bitmap);
                }
            } else {
                Toast.makeText(this, "Not file type image", Toast.LENGTH_LONG).show();
            }



        }
    }

    /**
     * Uploads the start photo as a multipart form with one file part and the job_id field, posting
     * to the url_Api resource plus "UploadImageJobTemporary". The header values come from string
     * resources. Connect, write and read timeouts are each 300 seconds to allow for slow networks.
     */
    private void Load_data_UploadImageJobTemporary(final int index) {

        MediaType MEDIA_TYPE = MediaType.parse("image/*");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String filenameS=selectionResult_go_name.get(0);
        PSI_Debug.out("filenameS "+filenameS );
        File file = selectionResult_go.get(index);
        PSI_Debug.out("selectionResult_go "+selectionResult_go.get(index));
        PSI_Debug.out("selectionResult_go "+selectionResult_go.get(index));
        // The field name is the first image task's prefix followed by "[0]", so a prefix "img"
        // gives the field "img[0]". The file name comes from index 0 of the name list, while the
        // file comes from the given index.
        builder.addFormDataPart(File_Confix_Data.data_list_GetJobImageTask.getImageTask().get(0).getPrefix()+"[0]", filenameS, RequestBody.create(MEDIA_TYPE, file));
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("job_id", String.valueOf(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id()));

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        String URL_API_dev = getString(R.string.url_Api) + "UploadImageJobTemporary";
        RequestBody body = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(URL_API_dev)
                .post(body)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("username", getString(R.string.username))
                .addHeader("password", getString(R.string.password))
                .addHeader("secretkey", getString(R.string.secretkey))
                .addHeader("function", "UploadImageJobTemporary")
                .build();
        // enqueue runs the call asynchronously, and the callbacks run on an OkHttp worker thread,
        // which is why the toasts are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PSI_Debug.out("" + e.getMessage().toString());
                // A failed transfer clears the start flag so the summary step cannot run for this
                // attempt.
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
            public void onResponse(Call call, Response response) throws IOException {
                // An error page is no answer: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                // The body can be read only once, so it is kept as a string before Gson parses it.
                final String myResponse = response.body().string();
                PSI_Debug.out("myResponse " + myResponse);
                // The dialog stays up while the second upload and the summary run; each branch
                // that ends the chain closes it.
                Gson gson = new Gson();
                final M_UploadImage m_uploadImage = gson.fromJson(myResponse,

                        M_UploadImage.class);
                // Only a true server status moves the chain on. With no network at that point the
                // dialog is closed and the activity finishes; a false status closes the dialog
                // with no message.
                if (m_uploadImage.isStatus()) {
                    check_data_go = true;
                    boolean online = isOnline();
                    if (online) {
                        Load_data_UploadImageJobTemporary1(0);
                    } else {
                        mDialog.dismiss();
                        finish();
                    }


                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }




                }

            }
        });

    }

    /**
     * Uploads the stop photo in the same way as the start upload, but the file and name both come
     * from the stop lists at index, and the field prefix comes from the second image task. Success
     * hands control to StopImportImage.
     */
    private void Load_data_UploadImageJobTemporary1(final int index) {

        MediaType MEDIA_TYPE = MediaType.parse("image/*");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String filenameS=selectionResult_stop_name.get(index);

        File file = selectionResult_stop.get(index);
        builder.addFormDataPart(File_Confix_Data.data_list_GetJobImageTask.getImageTask().get(1).getPrefix()+"[0]", filenameS, RequestBody.create(MEDIA_TYPE, file));
        builder.setType(MultipartBody.FORM);
        PSI_Debug.out("filenameS "+filenameS );
        builder.addFormDataPart("job_id", String.valueOf(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id()));


        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        String URL_API_dev = getString(R.string.url_Api) + "UploadImageJobTemporary";
        RequestBody body = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(URL_API_dev)
                .post(body)
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("username", getString(R.string.username))
                .addHeader("password", getString(R.string.password))
                .addHeader("secretkey", getString(R.string.secretkey))
                .addHeader("function", "UploadImageJobTemporary")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears the stop flag so the gate in StopImportImage stays closed until a later
                // stop upload succeeds.
                check_data_stop = false;
                PSI_Debug.out("" + e.getMessage().toString());
                if (mDialog != null && mDialog.isShowing()) {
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
            public void onResponse(Call call, Response response) throws IOException {
                // An error page is no answer: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                final String myResponse = response.body().string();
                PSI_Debug.out("myResponse " + myResponse);
                Gson gson = new Gson();
                final M_UploadImage m_uploadImage = gson.fromJson(myResponse,

                        M_UploadImage.class);
                // Sets the stop flag before calling StopImportImage, because that method checks
                // both flags.
                if (m_uploadImage.isStatus()) {
                    check_data_stop = true;
                    StopImportImage();

                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * Gate between the uploads and the summary. Both check flags must be true; the network is
     * checked again because time has passed since the button tap. Offline, the dialog is cancelled
     * and the activity finishes.
     */
    private void StopImportImage() {
        if (check_data_stop && check_data_go) {
            boolean isnetwork = isOnline();
            if (isnetwork) {
                Load_data_GetJobSummaryPage();

            } else {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                }
                finish();
            }
        }
    }


    /**
     * Dismisses a dialog still shown by an unfinished chain, so it is not left attached to a
     * window that is going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }



    /**
     * Posts job_id, technicial_id and token as JSON to the GetJobSummaryPage endpoint. The
     * timeouts are shorter than the uploads because the request carries no file. The parsed
     * summary is stored in File_Confix_Data for the next screen to read.
     */
    private void Load_data_GetJobSummaryPage() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("job_id", File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id());
        jsonObject.addProperty("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonObject.addProperty("token",  File_Confix_Data.getToken);



        RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObject));
        String URL_API_dev = getString(R.string.url_Api) + "GetJobSummaryPage";
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(URL_API_dev)
                .post(body)
                .addHeader("username", getString(R.string.username))
                .addHeader("password", getString(R.string.password))
                .addHeader("secretkey",getString(R.string.secretkey))
                .addHeader("function", "GetJobSummaryPage")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure only closes the dialog and shows a toast; the activity stays open so the
                // user can press the button again.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error page is no answer: it ends as a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }

                final String myResponse = response.body().string();
                PSI_Debug.out("myResponse " + myResponse);
                Gson gson = new Gson();
                final GetJobSummaryPage getJobSummaryPage = gson.fromJson(myResponse,
                        GetJobSummaryPage.class
                );
                // The result is stored whatever its status, so a failed status also overwrites any
                // earlier summary.
                File_Confix_Data.getJobSummaryPage_list = getJobSummaryPage;


                // A true status opens the signature screen and leaves this activity running
                // underneath.
                if (getJobSummaryPage.isStatus()) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    Intent intent = new Intent(JobDetailImage.this, JobDetailConfrimSignaturepad.class);
                    startActivity(intent);
                }
                else
                {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    // Result code "-008" sends the user to LoginPincode; any other false status
                    // only finishes this activity.
                    if (getJobSummaryPage.getResult_code().equals("-008")) {
                        Intent intent = new Intent(JobDetailImage.this, LoginPincode.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        finish();
                    }
                }
            }
        });
    }




    /**
     * Picks the unit from floor(log base 1024 of size). For example, 1,572,864 bytes gives log10
     * about 6.197, divided by 3.010 is about 2.06, so group 2, and 1,572,864 / 1024² = 1.5, which
     * prints "1.5 MB". Zero or negative sizes return "0" before the logarithm, which would be
     * undefined for them, is taken.
     */
    public String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern "#,##0.#" keeps at most one decimal and groups thousands, so 1,536 bytes
        // prints as "1.5 KB".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
