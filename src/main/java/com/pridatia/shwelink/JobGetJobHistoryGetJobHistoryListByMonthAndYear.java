/*
 * Shows a technician's unpaid job history for one month and year, split into an Approved tab and
 * an Unapproved tab, and opens a job's details when asked. The list lives in the shared static
 * File_Confix_Data.getJobHistoryListByMonthAndYear: onCreate shows whatever is already there, each
 * tab click posts a new query and replaces it, and the inner adapter reads it again on every call.
 * Tapping a row's detail link posts a second query, keeps its parsed answer in
 * File_Confix_Data.getHistoryDetail and then starts JobDetailHistory. Both requests share one
 * loading dialog and the same result-code handling, which can send the user to Login or
 * LoginPincode.
 */
package com.pridatia.shwelink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobHistoryDetail;
import com.pridatia.shwelink.model.GetJobHistoryListByMonthAndYear;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class JobGetJobHistoryGetJobHistoryListByMonthAndYear extends AppCompatActivity {
    private SimpleArcDialog mDialog;
    private ListView swipeList;
    private CustomListViewAdapter adapter;
    private TextView text_data_job, text_detail_History;
    /**
     * Records which tab was picked last; it starts as "Approved" because that tab is drawn as
     * selected when the screen opens.
     */
    String textTo = "Approved";

    private LinearLayout button_tab_next;
    private TextView tab_next_settext;

    private LinearLayout button_tab_next_back;
    private TextView tab_next_settext_back;
    /**
     * Panel shown in place of the list when the current job list is empty.
     */
    LinearLayout nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobhistorylistunpaid_and_paid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        nodata = (LinearLayout)findViewById(R.id.nodata);
        tab_next_settext = (TextView) findViewById(R.id.tab_next_settext);

        text_detail_History = (TextView) findViewById(R.id.text_detail_History);
        text_detail_History.setText("History job’s details");
        text_data_job = (TextView) findViewById(R.id.text_data_job);
        tab_next_settext_back = (TextView) findViewById(R.id.tab_next_settext_back);
        button_tab_next = (LinearLayout) findViewById(R.id.tab_next);
        button_tab_next_back = (LinearLayout) findViewById(R.id.tab_next_back);

        // At start the Approved tab is styled as selected, but no request is sent: the first list
        // shown is the one already held in File_Confix_Data.
        button_tab_next.setBackgroundResource(R.drawable.border_roundsss);
        tab_next_settext.setTextColor(Color.parseColor("#ffffff"));

        button_tab_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTo = "Approved";
                String approve_status = "approved";
                // The request is asynchronous, so the tab styling below changes at once, before
                // any answer arrives.
                Load_data_GetJobHistoryListByMonthAndYear(approve_status);
                button_tab_next_back.setBackgroundResource(R.drawable.border_roundssss);
                // "#64000000" is ARGB, which gives black at alpha 0x64 (100 of 255) and marks the
                // unselected tab's label.
                tab_next_settext_back.setTextColor(Color.parseColor("#64000000"));
                button_tab_next.setBackgroundResource(R.drawable.border_roundsss);
                tab_next_settext.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        text_data_job.setText("No information.");
        button_tab_next_back.setBackgroundResource(R.drawable.border_roundssss);
        tab_next_settext_back.setTextColor(Color.parseColor("#64000000"));
        button_tab_next_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTo = "Unapproved";
                String approve_status = "unapproved";
                Load_data_GetJobHistoryListByMonthAndYear(approve_status);
                tab_next_settext_back.setTextColor(Color.parseColor("#ffffff"));
                // The Unapproved tab uses the "1" variants of the two background drawables, so
                // each selected state has its own pair of shapes.
                button_tab_next_back.setBackgroundResource(R.drawable.border_roundsss1);
                tab_next_settext.setTextColor(Color.parseColor("#64000000"));
                button_tab_next.setBackgroundResource(R.drawable.border_roundssss1);
            }
        });

        // One dialog serves both loaders: each shows it before posting and dismisses it on success
        // or failure.
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(getApplicationContext());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getApplicationContext()));
        mDialog.setConfiguration(configuration);

        TextView settitle = (TextView) findViewById(R.id.settitle);
        settitle.setText("History job");

        swipeList = (ListView) findViewById(R.id.swipelist);

        // Precondition: the shared list object and its job list must already be set when this
        // screen starts, since this line reads them with no guard, unlike getCount.
        if (File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }

        // The adapter holds no data of its own; it reads the shared list each time the ListView
        // asks.
        adapter = new CustomListViewAdapter();
        swipeList.setAdapter(adapter);
    }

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
     * Posts {technicial_id, token, job_id} as JSON to the GetJobHistoryDetail endpoint; job ids
     * come from the tag that getView puts on each row's detail link.
     */
    private void Load_data_GetJobHistoryDetail(String jobid) {

        mDialog.show();
        String URL = getString(R.string.url_Api) + "GetJobHistoryDetail";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params.put("token", File_Confix_Data.getToken);
        params.put("job_id", jobid);

        PSI_Debug.out("technicial_id " + File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        PSI_Debug.out("job_id " + jobid);

        JSONObject jsonObject = new JSONObject(params);
        StringEntity entity = null;

        try {
            // If encoding throws, entity stays null and the post is still sent, just without this
            // body.
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The arguments are: leave the no-response workaround off, and use port 80 for HTTP and
        // 443 for HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // 2 * 60 * 1000 = 120000 ms, used as the request timeout.
        client.setTimeout(2 * 60 * 1000); // wait time 2 mins
        // These headers come from string resources and, with "function", name the call the server
        // should run; each one must match the endpoint in the URL.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistoryDetail");
        client.post(getApplicationContext(), URL, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = null;

                try {
                    // UTF-8 is always available, so in practice this never falls back to a null
                    // string.
                    responseStr = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetJobHistoryDetail" + responseStr);

                Gson gson = new Gson();
                final GetJobHistoryDetail data_Rider = gson.fromJson(responseStr, GetJobHistoryDetail.class);

                mDialog.dismiss();
                // Outcomes: status true with code "-010" logs out; status true with any other code
                // saves the details and opens them; status false with "-008" opens LoginPincode;
                // status false with "-010" logs out; any other status-false code only closes the
                // dialog.
                if (data_Rider.isStatus()) {
                    if (data_Rider.getResult_code().equals("-010")) {
                        // commit() writes the "loginuser" flag synchronously, so it is stored
                        // before Login starts; finish() then drops this screen from the back
                        // stack.
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("LOGINUSER", MODE_PRIVATE);
                        SharedPreferences.Editor editorsp = sp.edit();
                        editorsp.putString("loginuser", "false");
                        editorsp.commit();

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // The details are stored before the next screen is started, so the shared
                        // field already holds this job when JobDetailHistory opens.
                        File_Confix_Data.getHistoryDetail = data_Rider;
                        Intent intent = new Intent(getApplicationContext(), JobDetailHistory.class);
                        startActivity(intent);
                    }
                } else {
                    if (data_Rider.getResult_code().equals("-008")) {
                        Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                        startActivity(intent);
                        finish();
                    } else if (data_Rider.getResult_code().equals("-010")) {
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("LOGINUSER", MODE_PRIVATE);
                        SharedPreferences.Editor editorsp = sp.edit();
                        editorsp.putString("loginuser", "false");
                        editorsp.commit();

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP failure only closes the dialog; the list and the screen stay
                // as they were.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Sends the selected approve_status with year and month taken from File_Confix_Data;
     * payment_status is always "unpaid", so both tabs list only unpaid jobs.
     */
    private void Load_data_GetJobHistoryListByMonthAndYear(String approve_status) {

        mDialog.show();
        String URL = getString(R.string.url_Api) + "GetJobHistoryListByMonthAndYear";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params.put("token", File_Confix_Data.getToken);
        params.put("year", File_Confix_Data.year);
        params.put("month", File_Confix_Data.month);
        params.put("payment_status", "unpaid");
        params.put("approve_status", approve_status);

        JSONObject jsonObject = new JSONObject(params);
        StringEntity entity = null;

        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(2 * 60 * 1000); // wait time 2 mins
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistoryListByMonthAndYear");
        client.post(getApplicationContext(), URL, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = null;

                try {
                    responseStr = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out(responseStr);

                mDialog.dismiss();

                Gson gson = new Gson();
                GetJobHistoryListByMonthAndYear data_Rider = gson.fromJson(responseStr, GetJobHistoryListByMonthAndYear.class);

                // Same routing as the detail request, except that this screen is not finished
                // after opening Login or LoginPincode, and a status-false "000" shows the empty
                // panel.
                if (data_Rider.isStatus()) {
                    if (data_Rider.getResult_code().equals("-010")) {
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("LOGINUSER", MODE_PRIVATE);
                        SharedPreferences.Editor editorsp = sp.edit();
                        editorsp.putString("loginuser", "false");
                        editorsp.commit();

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                    } else {
                        // Replacing the shared object also changes what onCreate's check and every
                        // adapter call will read from now on.
                        File_Confix_Data.getJobHistoryListByMonthAndYear = data_Rider;
                        // Both views are switched here, because an earlier answer may have hidden
                        // either one.
                        if (File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().size() > 0) {
                            nodata.setVisibility(View.GONE);
                            swipeList.setVisibility(View.VISIBLE);
                        } else {
                            swipeList.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is set so the ListView rebuilds every row from the newly
                        // stored list.
                        adapter = new CustomListViewAdapter();
                        swipeList.setAdapter(adapter);
                    }
                } else {
                    if (data_Rider.getResult_code().equals("-008")) {
                        Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                        startActivity(intent);
                    } else if (data_Rider.getResult_code().equals("-010")) {
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("LOGINUSER", MODE_PRIVATE);
                        SharedPreferences.Editor editorsp = sp.edit();
                        editorsp.putString("loginuser", "false");
                        editorsp.commit();

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                    } else if (data_Rider.getResult_code().equals("000")) {
                        swipeList.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Rows come from the live shared list by index, so a replaced list changes what each position
     * shows the next time a row is bound.
     */
    public class CustomListViewAdapter extends BaseAdapter {
        /**
         * Holds a row's views; it is stored as the row's tag so recycled rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView text1, text2, text3, text4, text5, text6, text8;
            HtmlTextView text_detail;
        }

        @Override
        public int getCount() {
            // Any exception, such as a list that is not set yet, is swallowed and gives a count of
            // 0, so the ListView shows no rows.
            int count = 0;
            try {
                count = File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().size();
            } catch (Exception ex) {
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a job; the shown code reaches jobs through
            // the shared list, not through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int potition_, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final ViewHolder holder;

            // A null convertView means no row is free to reuse, so a new one is inflated and its
            // holder is built once.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                rowView = inflater.inflate(R.layout.job_active_list_history_monthyear, null);

                holder = new ViewHolder();

                holder.text1 = (TextView) rowView.findViewById(R.id.text1);
                holder.text2 = (TextView) rowView.findViewById(R.id.text2);
                holder.text3 = (TextView) rowView.findViewById(R.id.text3);
                holder.text4 = (TextView) rowView.findViewById(R.id.text4);
                holder.text5 = (TextView) rowView.findViewById(R.id.text5);
                holder.text6 = (TextView) rowView.findViewById(R.id.text6);
                holder.text8 = (TextView) rowView.findViewById(R.id.text8);
                holder.text_detail = (HtmlTextView) rowView.findViewById(R.id.text_detail);

                // Underlining marks the phone, address and detail-link fields as tappable.
                holder.text5.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.text6.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.text8.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                // Set only once per inflated row: it reads the job id from the view tag at click
                // time, so a recycled row opens the job it is bound to now.
                holder.text8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String jobid = v.getTag(R.id.text8).toString();
                        Load_data_GetJobHistoryDetail(jobid);
                    }
                });
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Set on every bind, because each listener captures this call's position; the list is
            // read when the tap happens, so a replaced list gives that index's new entry.
            holder.text5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phonetext = File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_telephone();
                    // ACTION_DIAL puts the number into the dialer without placing the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phonetext, null));
                    startActivity(callIntent);
                }
            });

            holder.text6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds "latitude,longitude", for example 16.8 and 96.15 give "16.8,96.15".
                    String location = File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_latitude() + "," + File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_longitude();
                    // The google.navigation URI asks a maps app to start turn-by-turn directions;
                    // if no app handles it, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location));
                    startActivity(intent);
                }
            });

            // Parsing uses the default locale and expects "dd/MM/yyyy HH:mm"; the output gives a
            // 12-hour time with the am/pm marker. A value that fails to parse leaves the date text empty.
            DateFormat dat_now = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // EEEE and MMMM give the full day and month names, and the "en" language makes them
            // English.
            DateFormat date_end = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"));
            String date_text;
            try {
                Date get_dat_now = dat_now.parse(File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getJob_created());
                date_text = date_end.format(get_dat_now);
            } catch (ParseException e) {
                date_text = "";
                e.printStackTrace();
            }

            holder.text1.setText(File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getJob_title());
            // Concatenating with "" passes a CharSequence; if the getter returns an int,
            // setText(int) would instead treat it as a resource id.
            holder.text2.setText("" + File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getJob_number());
            holder.text3.setText(date_text);
            holder.text4.setText(File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_contact());
            holder.text5.setText("" + File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_telephone());
            holder.text6.setText(File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getCustomer_address());

            String note = File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getJob_detail();
            // "\r\n" is tried before "\n", so a Windows line break becomes one <br /> and not a
            // stray "\r" plus a break; for example "a\r\nb" becomes "a<br />b".
            note = note.replaceAll("(\r\n|\n)", "<br />");
            // The HTML is rendered with an image getter that loads img sources from the app's
            // assets.
            holder.text_detail.setHtml(note, new HtmlAssetsImageGetter(holder.text_detail));

            // The tag is keyed by R.id.text8, so it cannot clash with the holder stored as the
            // row's default tag; the click handler reads it back with the same key.
            holder.text8.setTag(R.id.text8, File_Confix_Data.getJobHistoryListByMonthAndYear.getJobList().get(potition_).getJob_id());

            return rowView;
        }
    }
}
