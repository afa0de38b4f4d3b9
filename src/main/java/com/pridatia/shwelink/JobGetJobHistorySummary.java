/*
 * Shows a technician's job counts per month for one year as a striped list and a combined chart,
 * and lets the user drill into a single month. When the view is created it requests the current
 * year's summary, and a successful answer is saved in
 * File_Confix_Data.data_list_GetJobHistorySummary before SetGrabJob draws the rows and chart from
 * that saved copy. Picking a year from the dialog updates yesrTo and reloads the summary for that
 * year. Tapping a row posts the month and yesrTo to GetJobHistoryListByMonthAndYear, saves the
 * answer in File_Confix_Data and opens the month detail screen. In every handler, result code -010
 * marks the user as logged out and opens Login, and -008 with a false status opens LoginPincode.
 */
package com.pridatia.shwelink;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobHistoryListByMonthAndYear;
import com.pridatia.shwelink.model.GetJobHistorySummary;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobGetJobHistorySummary extends Fragment {



    /**
     * Found in onCreateView and filled by SetGrabJob through CombinedChartManager.
     */
    private CombinedChart mCombinedChart1;

    /**
     * Chart axis labels, picked by position in SetGrabJob, so this holds at most 12 entries.
     */
    protected String[] mMonths = new String[] {
            "Jan.", "Feb.", "Mar.", "Apr.", "May.", "Jun.",
            "Jul.", "Aug.", "Sept.", "Oct.", "Nov.", "Dec."
    };
    /**
     * Created in onCreateView; the year and month requests show it before posting and dismiss it
     * in both success and failure callbacks.
     */
    private SimpleArcDialog mDialog;
    /**
     * Row container for the monthly entries; SetGrabJob empties it before adding rows, so a reload
     * replaces the old rows.
     */
    private LinearLayout list_user;

    private LayoutInflater mInflater;
    /**
     * Label showing the selected year, set in onCreateView and again in the year dialog.
     */
    private TextView yesrText;
    /**
     * Reformats a 24-hour timestamp such as year-month-day hour:minute:second into day, short
     * month name, year and a 12-hour time with an AM/PM marker, using the default locale; returns
     * null if the input does not match the pattern.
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

    /**
     * Year used when a month row is tapped; onCreateView sets it to the current year and the year
     * dialog replaces it with the chosen one.
     */
    String yesrTo="";
    /**
     * Opens a picker of the current year and the three before it; choosing one updates the label
     * and yesrTo and reloads the summary with the progress dialog.
     */
    public void ShowAlertDialogWithListview(){
        // Array of choices
        int getYear = Calendar.getInstance().getTime().getYear()+(1900);
        // Date.getYear counts from 1900, so 1900 is added to get the calendar year Y; the loop
        // then adds Y, Y-1, Y-2 and Y-3, newest first.
        List<String> getYearList = new ArrayList<String>();
        for(int i = 0; i <4;i++){
            getYearList.add(Integer.toString(getYear-i));
        }

        final CharSequence[] years = getYearList.toArray(new String[getYearList.size()]);

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Select year");
        builder.setItems(years, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // yesrTo is set before the reload so that rows tapped later ask for the month of
                // the chosen year, not of the current one.
                String yesrCurrent= years[which].toString();
                yesrTo = yesrCurrent;
                yesrText.setText("year "+yesrCurrent);
                Load_data_GetJobHistory(yesrCurrent);

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null and the null check stops the second call.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        view = inflater.inflate(R.layout.jobhistory, container, false);

        // This no-argument load never touches mDialog, which is only created further down. Its
        // response handler runs on the main thread after this method returns, by which time
        // list_user and mCombinedChart1 have been assigned.
        if(isOnline()){
            Load_data_GetJobHistory();
        }else{
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        mCombinedChart1 = (CombinedChart) view.findViewById(R.id.chart1);

        // The progress dialog cannot be dismissed by the user, so only the request callbacks close
        // it.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.setConfiguration(configuration);

         yesrText = (TextView)view.findViewById(R.id.yesr);
        // Starts the screen on the current calendar year, the same year that the first load
        // requests.
        int yearFirst = Calendar.getInstance().getTime().getYear()+(1900);
        yesrTo = Integer.toString(yearFirst);
        yesrText.setText("year " + yesrTo);

        list_user = (LinearLayout)view.findViewById(R.id.id_gallery);




        LinearLayout dialog_yesr = (LinearLayout)view.findViewById(R.id.dialog_yesr);

        // Tapping the year area opens the year picker.
        dialog_yesr.setOnClickListener(new OnClickListener() {


            @Override public void onClick(View arg0) {
                ShowAlertDialogWithListview();
            }
        });
        return view;
    }



    /**
     * Loads the summary for the year picked in the dialog, with the progress dialog on screen. The
     * request body carries the technician id from the sign-in data, the shared token and the year
     * as a string.
     */
    private void Load_data_GetJobHistory(String yesrCurrent) {
        mDialog.show();

        String webapi = getString(R.string.url_Api)+"GetJobHistorySummary";
        HashMap map = new HashMap();
        map.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        map.put("token", File_Confix_Data.getToken);
        map.put("year", yesrCurrent);
        JSONObject jsonObject = new JSONObject(map);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Ports 80 and 443 are given for plain and TLS connections; the timeout below is 120000
        // ms, which is two minutes.
        AsyncHttpClient client = new AsyncHttpClient(80,443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistorySummary");
        client.post(getActivity(), webapi, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            // The body is decoded as UTF-8, and the dialog is dismissed before parsing so it
            // closes whichever branch follows.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = null;
                try {
                    responseString = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetJobHistorySummary"+responseString);
                mDialog.dismiss();
                GetJobHistorySummary data_list = new Gson().fromJson(responseString, GetJobHistorySummary.class);
                // A true status with code -010 still counts as logged out. Any other code with a
                // true status is taken as data, saved in the shared holder and drawn by
                // SetGrabJob.
                if(data_list.isStatus()){
                    if(data_list.getResult_code().equals("-010")){
                        // The flag is stored as the string "false", not as a boolean.
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    }
                    else {
                        File_Confix_Data.data_list_GetJobHistorySummary = data_list;
                        SetGrabJob();
                    }

                }else{
                    // With a false status, only -008 and -010 lead somewhere; any other code
                    // leaves the screen as it was.
                    if(data_list.getResult_code().equals("-008")){

                        Intent intent = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intent);
                    }
                    else if(data_list.getResult_code().equals("-010")){
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure only closes the dialog, so the old rows and chart stay
                // on screen.
                mDialog.dismiss();
            }
        });
    }
    /**
     * Rebuilds the month rows and the chart from File_Confix_Data.data_list_GetJobHistorySummary,
     * so it must run after that field has been set.
     */
    private void SetGrabJob() {
        // If the saved summary or its list is null, the exception leaves count at 0, and the
        // method then clears the rows and draws an empty chart.
        int count = 0; try{
            count = File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().size();
        }
        catch (Exception e){

        }


        list_user.removeAllViews();
        mInflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            View twoFields = mInflater.inflate(R.layout.jobhistorylist, list_user, false);
            list_user.addView(twoFields);

            TextView mount = (TextView) twoFields.findViewById(R.id.mount);
            TextView Technical = (TextView) twoFields.findViewById(R.id.countjob);
            TextView Financial = (TextView) twoFields.findViewById(R.id.total_job_unapproved);
            LinearLayout id_bnagkk = (LinearLayout)twoFields.findViewById(R.id.bnagkk);
            // Each row's listener reads its month from the tag set below and reads yesrTo when
            // tapped, not when the row is built.
            id_bnagkk.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Reads the month value that is attached to this row under the R.id.bnagkk
                    // key further down.
                    String month = v.getTag(R.id.bnagkk).toString();
                    Load_data_GetJobHistoryListByMonthAndYear(month,yesrTo);
                }
            });
            // Rows alternate shades: even indices 0, 2, 4 get light grey and odd indices get
            // white.
            if (i % 2 == 1) {
                id_bnagkk.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else {
                id_bnagkk.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
            mount.setText(""+File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().get(i).getMonth_name());
            Technical.setText(""+File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().get(i).getTotal_job());
            Financial.setText(""+File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().get(i).getTotal_job_unapproved());
            // The month value from the server is stored as the tag that the click listener reads
            // back.
            id_bnagkk.setTag(R.id.bnagkk, File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().get(i).getMonth());

        }

        // Labels are matched by position, not by the month field. Three entries get Jan., Feb. and
        // Mar. whatever months they carry, and more than 12 entries would go past the end of the
        // array.
        List<String> mMonths = new ArrayList<String>();
        for(int i = 0;i<count;i++)  {
            mMonths.add(this.mMonths[i]);
        }

        // Builds four lists with the same total_job values as floats; only the first is passed to
        // the chart.
        int checkee = 4;
        List mCheckCountJob = new ArrayList<>();
        for(int Check = 0; Check<checkee;Check++) {
            List mCountJog = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                mCountJog.add(Float.valueOf(File_Confix_Data.data_list_GetJobHistorySummary.getHistorySummary().get(i).getTotal_job()));
            }
            mCheckCountJob.add(mCountJog);
        }

        // Draws total_job per month under the series name "amount of work", using the two given
        // colours.
        new CombinedChartManager(mCombinedChart1).showCombinedChart(mMonths, (List) mCheckCountJob.get(0),  "amount of work",
                getResources().getColor(R.color.colorbank),
                getResources().getColor(R.color.text2));
    }

    /**
     * Fetches the approved, unpaid jobs of one month and year and opens the detail screen with
     * them. The year and month are first written to File_Confix_Data, so they stay set there
     * whatever the request returns.
     */
    private void Load_data_GetJobHistoryListByMonthAndYear(String mm, String yesr) {
        mDialog.show();
        File_Confix_Data.year = yesr;
        File_Confix_Data.month = mm;

        PSI_Debug.out("technicial_id "+File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        PSI_Debug.out("year "+yesr);
        PSI_Debug.out("month "+mm);
        String webapi = getString(R.string.url_Api)+"GetJobHistoryListByMonthAndYear";
        HashMap map = new HashMap();
        map.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        map.put("token", File_Confix_Data.getToken);
        map.put("year", File_Confix_Data.year);
        map.put("month", File_Confix_Data.month);
        // Both filters are fixed, so this screen only ever asks for unpaid jobs that are approved.
        map.put("payment_status", "unpaid");
        map.put("approve_status", "approved");
        JSONObject jsonObject = new JSONObject(map);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(80,443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistoryListByMonthAndYear");
        client.post(getActivity(), webapi, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = null;
                try {
                    responseString = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out(responseString);
                mDialog.dismiss();
                GetJobHistoryListByMonthAndYear data_list = new Gson().fromJson(responseString, GetJobHistoryListByMonthAndYear.class);
                if(data_list.isStatus()){
                    // Unlike the summary handlers, any true status other than -010 saves the list
                    // and opens the detail activity.
                    if(data_list.getResult_code().equals("-010")){
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    }
                    else {
                        File_Confix_Data.getJobHistoryListByMonthAndYear = data_list;
                        Intent intent = new Intent(getActivity(), JobGetJobHistoryGetJobHistoryListByMonthAndYear.class);
                        startActivity(intent);
                    }

                }else{
                    if(data_list.getResult_code().equals("-008")){

                        Intent intent = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intent);
                    }
                    else if(data_list.getResult_code().equals("-010")){
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    }
                    else if(data_list.getResult_code().equals("000")){

                        File_Confix_Data.getJobHistoryListByMonthAndYear = data_list;
                        Intent intent = new Intent(getActivity(), JobGetJobHistoryGetJobHistoryListByMonthAndYear.class);
                        startActivity(intent);

                        Toast.makeText(getActivity(), "No Data", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the dialog closes and no screen is opened.
                mDialog.dismiss();
            }
        });
    }

    /**
     * First load for the current year, started from onCreateView. It shows no progress dialog, and
     * on -008 or -010 it also finishes the host activity.
     */
    private void Load_data_GetJobHistory() {

        int getYear = Calendar.getInstance().getTime().getYear()+(1900);
        PSI_Debug.out("getYear "+getYear);
        String webapi = getString(R.string.url_Api)+"GetJobHistorySummary";
        HashMap map = new HashMap();
        map.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        map.put("token", File_Confix_Data.getToken);
        // The year is put in as an int here, so the JSON body carries a number, while the dialog
        // path sends a string.
        map.put("year", getYear);
        PSI_Debug.out("technicial_id"+File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        PSI_Debug.out("statusdone");
        PSI_Debug.out("payment_statusunpaid");
        JSONObject jsonObject = new JSONObject(map);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(80,443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetJobHistorySummary");
        client.post(getActivity(), webapi, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = null;
                try {
                    responseString = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetJobHistorySummary"+responseString);

                // No dialog is dismissed in this handler, since this path never shows one.
                GetJobHistorySummary data_list = new Gson().fromJson(responseString, GetJobHistorySummary.class);
                if(data_list.isStatus()){
                    if(data_list.getResult_code().equals("-010")){
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    }
                    else {
                        File_Confix_Data.data_list_GetJobHistorySummary = data_list;
                        SetGrabJob();
                    }

                }else{
                    if(data_list.getResult_code().equals("-008")){

                        Intent intent = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intent);
                        // Finishing the host activity keeps the user from going back to this
                        // screen after being sent to the PIN screen.
                        getActivity().finish();
                    }

                    else if(data_list.getResult_code().equals("-010")){
                        SharedPreferences settings = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        Editor editor = settings.edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                        getActivity().finish();
                    }

                }
            }

            // Failures of the first load are ignored, leaving the row list and chart as they were.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
