/*
 * Shows a signed-in technician's notifications in a pull-to-refresh list and, on tap, marks one as
 * read on a JSON web API before opening a detail screen. Each onStart, and each swipe, calls
 * Load_data_GetTechnicialNotifications, which posts the technician id and token, parses the reply
 * with Gson and stores it in the static File_Confix_Data.getNotifications. A new
 * CustomListViewAdapter then reads that static result on every getCount and getView call. Tapping
 * a row passes the id kept in the row's tag to Load_SetNotificationRead, which records the row's
 * index in File_Confix_Data.potition_Notifications, posts the read request and then starts
 * Activity_NotificationDetail. Some result codes end the screen and send the user to Login or
 * LoginPincode instead.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetTechnicialNotifications;
import com.pridatia.shwelink.model.M_SetNotificationRead;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no notification list of its own; the rows live in File_Confix_Data, and the activity holds
 * only views, the loading dialog and the client of the latest list request.
 */
public class Activity_NotificationUser extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true and is set false after the first list reply that is stored.
     */
    private boolean loadingMore = true;

    private CustomListViewAdapter adapter;
    private SimpleArcDialog mDialog;


    /**
     * Overlay shown when the stored list is empty or when either request comes back with status
     * false.
     */
    private LinearLayout nodata;

    /**
     * Holds the client of the most recent list request so onStop can cancel it; it stays null
     * until a list request is made.
     */
    private AsyncHttpClient httpClientList;

    /**
     * Set to false in onStop.
     */
    boolean check_stop = true;

    private ListView swipeList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_list_data_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow_b = getResources().getDrawable(R.drawable.ic_back_icon);
        // SRC_ATOP tints the icon black while keeping its transparent areas.
        upArrow_b.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow_b);


        TextView settitle = (TextView) findViewById(R.id.settitle);
        settitle.setText("Notification");

        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration_arc = new ArcConfiguration(getApplicationContext());
        // Two theme colours for the arc; the dialog appears only while a mark-read request runs.
        configuration_arc.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getApplicationContext()));
        mDialog.setConfiguration(configuration_arc);
        mDialog.setCancelable(false);


        nodata =(LinearLayout)findViewById(R.id.nodata);
        // Hidden until a list reply shows an empty list or a failed status.
        nodata.setVisibility(View.GONE);
        swipeList = (ListView) findViewById(R.id.swipelist);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout has already shown its spinner when this listener fires, so the
                // offline branch must switch it off itself.
                if (isOnline()) {
                    Load_data_GetTechnicialNotifications();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });



    }

    /**
     * Builds a JSON body, posts it with fixed header fields and a two-minute timeout, and routes
     * the reply to one of three outcomes: stored list, redirect to a login screen, or no-data
     * overlay.
     */
    private void Load_data_GetTechnicialNotifications() {

        String url = getString(R.string.url_Api) + "GetTechnicialNotifications";
        HashMap<String, String> postData = new HashMap<String, String>();
        // Reads the signed-in technician id from static state that must already be filled before
        // this screen loads.
        postData.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        postData.put("token", File_Confix_Data.getToken);

        // The map becomes a flat JSON object such as {"technicial_id":"…","token":"…"}; key order
        // in the string follows the HashMap and may vary.
        JSONObject jsonObj = new JSONObject(postData);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // Overwrites any earlier client, so onStop cancels only the latest list request.
        httpClientList = client;
        client.setURLEncodingEnabled(true);
        // 120000 ms is two minutes before onFailure is called for a timeout.
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialNotifications");
        client.post(getApplicationContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_string = null;
                try {
                    response_string = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetTechnicialNotifications " + response_string);
                Gson gson = new Gson();
                PSI_Debug.out("GetTechnicialNotifications " + response_string);

                M_GetTechnicialNotifications data_list = gson.fromJson(response_string, M_GetTechnicialNotifications.class);

                // Status true with code -010 sends the user back to Login; any other code with
                // status true stores the list.
                if (data_list.isStatus()) {

                    // Shows the literal code compare; a null result code would throw here.
                    if (data_list.getResult_code().equals("-010")) {

                        // The flag is stored as the string "false", not a boolean. commit() writes
                        // synchronously before Login starts.
                        SharedPreferences spf = getApplicationContext().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent LoginPage = new Intent(getApplicationContext(), Login.class);
                        startActivity(LoginPage);
                        finish();
                    } else {
                        // Stored statically so the adapter, and the index written later by
                        // Load_SetNotificationRead, refer to this same reply.
                        File_Confix_Data.getNotifications = data_list;
                        // A fresh adapter is set on each load instead of notifying the old one, so
                        // the list is rebuilt from the new static result.
                        adapter = new CustomListViewAdapter();
                        swipeList.setAdapter(adapter);
                        swipeRefreshLayout.setRefreshing(false);

                        if (loadingMore) {
                            loadingMore = false;
                        }
                        // Zero rows shows the overlay; any other count hides it again, which
                        // clears an overlay left by an earlier failure.
                        if(File_Confix_Data.getNotifications.getNotifications().size() == 0)
                        {
                            nodata.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            nodata.setVisibility(View.GONE);
                        }


                    }

                } else {
                    // Status false always stops the spinner and shows the overlay; codes -008 and
                    // -010 both go to LoginPincode without touching the stored login flag, and any
                    // other code leaves the user here.
                    swipeRefreshLayout.setRefreshing(false);
                    nodata.setVisibility(View.VISIBLE);
                    if (data_list.getResult_code().equals("-008")) {
                        Intent LoginPage = new Intent(getApplicationContext(), com.pridatia.shwelink.LoginPincode.class);
                        startActivity(LoginPage);
                        finish();
                    } else if (data_list.getResult_code().equals("-010")) {
                        Intent LoginPage = new Intent(getApplicationContext(), com.pridatia.shwelink.LoginPincode.class);
                        startActivity(LoginPage);
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors, timeouts and non-2xx replies all end here with the same toast;
                // the list keeps what it showed before.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });
    }



    @Override
    public void onStart() {
        super.onStart();

        if (isOnline()) {
            // A load started from code does not show the spinner on its own, so it is switched on
            // by hand here.
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetTechnicialNotifications();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Counts a connecting network as online, so a request can still fail and reach onFailure.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }


    //adapter listview
    public class CustomListViewAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the notification object.
            return position;
        }

        @Override
        public int getCount() {
            int return_count = 0;
            try {

                // Any exception here, such as the stored reply not being set yet, leaves the count
                // at zero.
                return_count = File_Confix_Data.getNotifications.getNotifications().size();

            } catch (Exception e) {
            }

            return return_count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new layout and holder are made only when the list has no spare
            // view, and the holder rides in the view's tag.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
                convertView = mInflater.inflate(R.layout.list_item_notication, null);
                holder = new ViewHolder();

                holder.text1 = (TextView) convertView.findViewById(R.id.text5);
                holder.text2 = (TextView) convertView.findViewById(R.id.text4);
                holder.text_detail = (TextView) convertView.findViewById(R.id.text_detail);
                holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
                holder.bbg_notification = (LinearLayout) convertView.findViewById(R.id.bbg_notification);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener reads the id from the clicked view's tag at click time, so a recycled
            // row reports the notification it shows now.
            holder.bbg_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isOnline()) {
                        String notification_id = v.getTag(R.id.bbg_notification).toString();
                        Load_SetNotificationRead(notification_id);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            holder.text1.setText(File_Confix_Data.getNotifications.getNotifications().get(position).getType());
            holder.text2.setText(File_Confix_Data.getNotifications.getNotifications().get(position).getPersonal_reference());

            // Raw newlines vanish in HTML, so CRLF or LF becomes a break tag; "A\r\nB" becomes
            // "A<br />B" before Html.fromHtml renders it.
            String message = File_Confix_Data.getNotifications.getNotifications().get(position).getMessage().replaceAll("(\r\n|\n)", "<br />");
            holder.text_detail.setText(Html.fromHtml(message));



            // Read status 0 gives the highlighted background; any other value gives white, which
            // must be set both ways because rows are recycled.
            if (File_Confix_Data.getNotifications.getNotifications().get(position).getRead_status() == 0) {
                holder.bbg_notification.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_bg));
            } else {
                holder.bbg_notification.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }


            holder.text_time.setText(File_Confix_Data.getNotifications.getNotifications().get(position).getCreated_txt());

            // Stored under a resource-id key so it does not clash with the holder in the plain
            // tag; onClick turns it to a string and Load_SetNotificationRead parses it back.
            holder.bbg_notification.setTag(R.id.bbg_notification, File_Confix_Data.getNotifications.getNotifications().get(position).getNotification_id());


            return convertView;
        }

        public class ViewHolder {
            TextView text1, text2, text3, text4, text_detail, text_time;
            LinearLayout bbg_notification;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        check_stop = false;
        // The try also covers httpClientList still being null when no list request was ever made,
        // such as starting offline.
        try {
            httpClientList.cancelRequests(getApplicationContext(), false);
        } catch (Exception e) {
            System.out.println("Error : " + e.getMessage());
        }
        Log.i("Check", "onStop");
    }


    /**
     * Finds the index of the tapped id before posting; the last match wins on duplicate ids, no
     * match leaves the old index, and a non-numeric id throws from parseInt.
     */
    private void Load_SetNotificationRead(String notification_id) {
        int clicked_id = Integer.parseInt(notification_id);
        for (int i = 0; i < File_Confix_Data.getNotifications.getNotifications().size(); i++) {
            if (File_Confix_Data.getNotifications.getNotifications().get(i).getNotification_id() == clicked_id) {
                File_Confix_Data.potition_Notifications = i;
            }
        }

        // The dialog is dismissed when the request ends. setCancelable(false) above keeps the back
        // button from closing it in the meantime.
        mDialog.show();
        // Body is {"notification_id":"…","token":"…"}, with the same header fields and timeout as
        // the list request.
        String url = getString(R.string.url_Api) + "SetNotificationRead";
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("notification_id", notification_id);
        postData.put("token", File_Confix_Data.getToken);

        JSONObject jsonObj = new JSONObject(postData);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetNotificationRead");
        client.post(getApplicationContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_string = null;
                try {
                    response_string = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Dismissed before parsing, so the dialog is gone even if the reply cannot be
                // parsed.
                mDialog.dismiss();
                PSI_Debug.out("SetNotificationRead " + response_string);
                Gson gson = new Gson();

                M_SetNotificationRead data_list = gson.fromJson(response_string, M_SetNotificationRead.class);

                // On status true with any code but -010, the detail screen opens on top without
                // finishing this one, so going back triggers onStart and a reload.
                if (data_list.isStatus()) {

                    if (data_list.getResult_code().equals("-010")) {

                        SharedPreferences spf = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent LoginPage = new Intent(getApplicationContext(), Login.class);
                        startActivity(LoginPage);
                        finish();
                    } else {
                        Intent job_detail = new Intent(Activity_NotificationUser.this, Activity_NotificationDetail.class);
                        startActivity(job_detail);
                    }

                } else {

                    // Stops the spinner and shows the overlay even though the list rows stay on
                    // screen.
                    swipeRefreshLayout.setRefreshing(false);
                    nodata.setVisibility(View.VISIBLE);

                    // Unlike the list request, code -010 here clears the login flag and opens
                    // Login, while -008 goes to LoginPincode.
                    if (data_list.getResult_code().equals("-008")) {

                        Intent LoginPage = new Intent(getApplicationContext(), com.pridatia.shwelink.LoginPincode.class);
                        startActivity(LoginPage);
                        finish();
                    } else if (data_list.getResult_code().equals("-010")) {


                        SharedPreferences spf = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent LoginPage = new Intent(getApplicationContext(), Login.class);
                        startActivity(LoginPage);
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is closed on failure too, since it cannot be cancelled by the user.
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });
    }



    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The home arrow only finishes this activity; every other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return (true);
        }

        return (super.onOptionsItemSelected(item));
    }



}
