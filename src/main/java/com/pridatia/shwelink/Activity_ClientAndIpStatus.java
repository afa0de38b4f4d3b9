/*
 * Shows the signed-in technician's customers with each one's connection state, remaining days and
 * expiry date, and lets the technician open one customer's detail screen. onCreateView checks
 * connectivity and then sends two independent POST requests: a client status list and a coupon
 * summary. The status reply goes into the static File_Confix_Data.checkGetClientAndIpStatus, and
 * both the list adapter and the search box read that field directly. Picking a customer through a
 * search suggestion, a row or the text8 link writes File_Confix_Data.getCustomer_id first and then
 * calls Load_GetTechnicialCustomer, whose reply supplies File_Confix_Data.potition_detail for the
 * detail screen. Each request can send the user to Login or LoginPincode instead, depending on the
 * result code.
 */
package com.pridatia.shwelink;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetClientAndIpStatus;
import com.pridatia.shwelink.model.M_GetTechnicialCoupon;
import com.pridatia.shwelink.model.M_GetTechnicialCustomer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A framework Fragment whose network callbacks return early when getActivity() is null, because
 * every UI step in them needs the host activity.
 */
public class Activity_ClientAndIpStatus extends Fragment {

    /**
     * Replaced by a new instance on each usable status reply; it keeps no copy of the rows and
     * always reads the shared status object in File_Confix_Data.
     */
    private CustomListViewAdapter adapter;
    private ListView swipeList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loading dialog shown just before a customer-detail request and dismissed by that request's
     * success or failure handler; the status reply also dismisses it.
     */
    private SimpleArcDialog mDialog;
    /**
     * Panel for an empty result, made visible only by the rules in the response handlers below.
     */
    private LinearLayout nodata;
    /**
     * Search box whose suggestions are "first  last  serial" strings built from the status reply;
     * a picked suggestion is mapped back to a customer by comparing equal text.
     */
    private AutoCompleteTextView actv;

    public Activity_ClientAndIpStatus() {
    }

    /**
     * Builds the fragment with the given number stored in its arguments under "argsInstance", the
     * usual way to pass values that survive fragment re-creation.
     */
    public static Activity_ClientAndIpStatus newInstance(int instance) {
        Activity_ClientAndIpStatus fragment = new Activity_ClientAndIpStatus();
        Bundle args = new Bundle();
        args.putInt("argsInstance", instance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the swipe layout, the list, the search box and the no-data panel looked
        // up below; attachToRoot is false because the framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.job_list_data_custome_ipr, container, false);

        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setTitle(getResources().getString(R.string.loading));
        // The arc loader cycles from the dark primary color to the primary theme color, and con is
        // the configuration the dialog ends up with.
        ArcConfiguration con = new ArcConfiguration(getActivity());
        con.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.setConfiguration(con);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
        // A pull-down only turns the spinner off and sends no request, so the list keeps whatever
        // the first load produced.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        nodata = (LinearLayout) v.findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        swipeList = (ListView) v.findViewById(R.id.swipelist);
        actv = (AutoCompleteTextView) v.findViewById(R.id.autoCompleteTextView);
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked suggestion is matched against strings rebuilt in the same "first
                // last  serial" format used when the suggestions were filled, two spaces between
                // parts. For example, first name A, last name B and serial S1 give "A  B  S1". If
                // the formats ever differ, nothing matches and getCustomer_id keeps its earlier
                // value.
                String message = (String) parent.getItemAtPosition(position);
                PSI_Debug.out(message + "   " + position);
                // The loop does not break, so when two customers produce the same text, the later
                // one's id is the one kept.
                for (int i = 0; i < File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size(); i++) {
                    String set_text = File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_firstname()
                            + "  " + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_lastname() + "  "
                            + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getProduct_serial_number();
                    if (set_text.equals(message)) {
                        File_Confix_Data.getCustomer_id = File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_id();
                    }
                }

                // The dialog must be showing before the request, because
                // Load_GetTechnicialCustomer's handlers only dismiss it.
                mDialog.show();
                Load_GetTechnicialCustomer();

            }
        });
        // Both requests start at once and their replies can arrive in either order; only the
        // status reply fills the list.
        if (isOnline()) {
            // The refresh spinner stays on until the status request answers or fails and turns it off.
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetClientAndIpStatus();
            Load_data_GetTechnicialCoupon();
        } else {
            // Offline, no request is sent, so the list stays empty and the no-data panel stays
            // hidden.
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }

        return v;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Deletes depth-first because File.delete refuses a directory that still has entries. The
     * first child that fails to delete stops the walk and returns false, leaving the remaining
     * entries in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Posts the JSON body {token, technicial_id} to the API base URL plus "GetClientAndIpStatus".
     * The token and the technician record must already be in File_Confix_Data from sign-in.
     */
    private void Load_data_GetClientAndIpStatus() {
        String url_ch_city = getString(R.string.url_Api) + "GetClientAndIpStatus";
        HashMap<String, String> params_clock = new HashMap<String, String>();
        params_clock.put("token", File_Confix_Data.getToken);
        params_clock.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        JSONObject jo = new JSONObject(params_clock);
        StringEntity entity = null;
        try {
            // StringEntity encodes the JSON text with its default charset; an encoding failure is
            // only printed and leaves the entity null.
            entity = new StringEntity(jo.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The false argument keeps the client's default SSL handling; 80 and 443 are the HTTP and
        // HTTPS ports it registers.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // 120 * 1000 = 120000 ms, so the request waits up to two minutes.
        client.setTimeout(120 * 1000);
        // Credential headers come from string resources, and the "function" header repeats the
        // endpoint name used in the URL.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetClientAndIpStatus");
        client.post(getActivity(), url_ch_city, entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    // Runs on the main thread after a 2xx reply, so it can touch views directly.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        // A fragment that has left its activity has nothing left to show this on.
                        if (getActivity() == null) {
                            return;
                        }
                        String data_ch_aty = null;
                        try {
                            data_ch_aty = new String(response, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        PSI_Debug.out("GetClientAndIpStatus " + data_ch_aty);
                        // The spinner and dialog are cleared before parsing, so the screen stops
                        // waiting whatever the result code turns out to be.
                        swipeRefreshLayout.setRefreshing(false);
                        mDialog.dismiss();
                        Gson gson = new Gson();
                        M_GetClientAndIpStatus check_store = gson.fromJson(data_ch_aty, M_GetClientAndIpStatus.class);
                        // With status true, code "-010" clears the "loginuser" flag in the
                        // LOGINUSER preferences and replaces this screen with Login. The catch
                        // sends the user to Login even if saving the flag throws.
                        if (check_store.isStatus()) {
                            if (check_store.getResult_code().equals("-010")) {
                                try {
                                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString("loginuser", "false");
                                    editor.commit();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            } else {
                                // The parsed reply becomes the shared source for getCount, getView
                                // and all click handlers, and setting a fresh adapter makes the
                                // ListView read it again.
                                File_Confix_Data.checkGetClientAndIpStatus = check_store;
                                adapter = new CustomListViewAdapter();
                                swipeList.setAdapter(adapter);
                                // One suggestion per customer in list order, using the exact text
                                // format that the suggestion click handler rebuilds for matching.
                                String[] suggestions = new String[File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size()];
                                for (int i = 0; i < File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size(); i++) {
                                    suggestions[i] = File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_firstname()
                                            + "  " + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_lastname() + "  "
                                            + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getProduct_serial_number();
                                }
                                // This local ArrayAdapter hides the field of the same name only
                                // inside this block; the field keeps the list adapter.
                                ArrayAdapter<String> adapter =
                                        new ArrayAdapter<String>(getActivity(),
                                                android.R.layout.select_dialog_item, suggestions);

                                // A threshold of 1 shows matching suggestions from the first typed
                                // character.
                                actv.setThreshold(1);
                                actv.setAdapter(adapter);
                                actv.setTextColor(Color.GRAY);
                                // The "no data" panel is shown only for an empty list. It is
                                // hidden when the view is created and when a list with rows arrives.
                                if (File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                } else {
                                    nodata.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // With status false, "-008" opens LoginPincode and "-010" clears the
                            // login flag and opens Login, finishing this activity in both cases;
                            // any other code leaves the screen as it is.
                            if (check_store.getResult_code().equals("-008")) {
                                Intent intent = new Intent(getActivity(), LoginPincode.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (check_store.getResult_code().equals("-010")) {
                                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("loginuser", "false");
                                editor.commit();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }


                    // Called for non-2xx replies and for connection errors alike; the dialog is
                    // not shown for this request, so only the spinner needs stopping.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (getActivity() == null) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
                    }

                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rows come straight from File_Confix_Data.checkGetClientAndIpStatus; getItem and getItemId
     * both return the position, not a customer object.
     */
    public class CustomListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int nuberAays = 0;
            try {
                // Before the first status reply the shared object or its list can be missing, and
                // the resulting exception is caught so the list reports zero rows.
                nuberAays = File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size();
            } catch (Exception e) {
                nuberAays = 0;
            }
            return nuberAays;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int potition_, View rowView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag and skips the view lookups. The
            // underline flags are set only once, at inflation, because paint flags stay on the
            // view when it is reused.
            if (rowView == null) {

                rowView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.job_list_cutomer_client, null);
                viewHolder = new ViewHolder();

                viewHolder.text1 = (TextView) rowView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) rowView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) rowView.findViewById(R.id.text3);
                viewHolder.text_date = (TextView) rowView.findViewById(R.id.text_date);
                viewHolder.text_time = (TextView) rowView.findViewById(R.id.text_time);
                viewHolder.text6 = (TextView) rowView.findViewById(R.id.text6);
                viewHolder.text8 = (TextView) rowView.findViewById(R.id.text8);
                viewHolder.contect_wifi = (ImageView) rowView.findViewById(R.id.contect_wifi);
                viewHolder.set_onclick_intent = (LinearLayout) rowView.findViewById(R.id.set_onclick_intent);
                viewHolder.text8.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.text3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // Listeners are attached again on every bind because a recycled row may have shown a
            // different position; the captured potition_ is used to index the shared list at click
            // time.
            viewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone_user = File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_telephone();
                    // ACTION_DIAL with a "tel" URI opens the dialer with the number filled in and
                    // does not place the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone_user, null));
                    startActivity(intent);
                }
            });
            viewHolder.set_onclick_intent.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the customer id stored in the tag at bind time, converted to
                            // text and parsed back to int. getCustomer_id is set only if that id
                            // is still in the current list.
                            String mText = v.getTag(R.id.set_onclick_intent).toString();
                            for (int i = 0; i < File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size(); i++) {
                                if (File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_id() == Integer.parseInt(mText)) {
                                    File_Confix_Data.getCustomer_id = Integer.parseInt(mText);
                                }

                            }
                            // potition_detail here still holds the previous lookup;
                            // Load_GetTechnicialCustomer sets it only when its reply arrives.
                            PSI_Debug.out("newsID  " + File_Confix_Data.potition_detail);
                            mDialog.show();
                            Load_GetTechnicialCustomer();
                        }
                    }
            );
            viewHolder.text8.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text8 link follows the same path as a row click, using the id
                            // stored under its own tag key.
                            String mText = v.getTag(R.id.text8).toString();
                            for (int i = 0; i < File_Confix_Data.checkGetClientAndIpStatus.getCustomers().size(); i++) {
                                if (File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(i).getCustomer_id() == Integer.parseInt(mText)) {
                                    File_Confix_Data.getCustomer_id = Integer.parseInt(mText);
                                }

                            }
                            mDialog.show();
                            Load_GetTechnicialCustomer();
                        }
                    }
            );
            // Concatenating with an empty string turns the value into text; a null value would
            // display as "null".
            viewHolder.text1.setText("" + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getProduct_serial_number());
            viewHolder.text2.setText(File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_firstname() + " " + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_lastname());
            viewHolder.text3.setText("" + File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_telephone());
            // Remaining days are shown with a " day " suffix, so 5 becomes "5 day ".
            viewHolder.text_time.setText(File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getRemaining_days() + " day ");
            // The expiry text is parsed as day-month-year with dashes and shown as full weekday,
            // two-digit day, full month name and four-digit year in English. A ParseException is
            // only printed, leaving the label as a single space.
            DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat targetFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en", "EN"));
            String formattedDate = "";
            try {
                formattedDate = targetFormat.format(originalFormat.parse(File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getExpire_datetime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.text_date.setText(" " + formattedDate);
            // Only the exact, case-sensitive text "connected" gives the green label and the
            // good-signal icon; any other value shows red with the lost-signal icon.
            if (File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getConnnect_status().equals("connected")) {
                viewHolder.text6.setText("connect");
                viewHolder.text6.setTextColor(Color.GREEN);
                viewHolder.contect_wifi.setImageResource(R.drawable.internet_good);
            } else {
                viewHolder.text6.setText("not connect");
                viewHolder.text6.setTextColor(Color.RED);
                viewHolder.contect_wifi.setImageResource(R.drawable.internet_lost);
            }
            // Each tag key is the view's own id, so the row container and the text8 link each keep
            // a separate copy of the customer id, which their click handlers read back.
            viewHolder.set_onclick_intent.setTag(R.id.set_onclick_intent, File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_id());
            viewHolder.text8.setTag(R.id.text8, File_Confix_Data.checkGetClientAndIpStatus.getCustomers().get(potition_).getCustomer_id());
            return rowView;
        }

        /**
         * Caches the row's views so that reused rows skip findViewById.
         */
        public class ViewHolder {
            TextView text1, text2, text3, text_date, text_time, text6, text8;
            ImageView contect_wifi;
            LinearLayout set_onclick_intent;
        }
    }

    /**
     * Posts {technicial_id, token} to "GetTechnicialCustomer" and receives the technician's whole
     * customer list, not a single record. Callers must set File_Confix_Data.getCustomer_id and
     * show mDialog first; a matching reply opens ListviewCustomerDetailSelectType.
     */
    private void Load_GetTechnicialCustomer() {
        String url_ch_city = getString(R.string.url_Api) + "GetTechnicialCustomer";
        HashMap<String, String> params_clock = new HashMap<String, String>();
        params_clock.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params_clock.put("token", File_Confix_Data.getToken);
        JSONObject jo = new JSONObject(params_clock);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jo.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same client settings as the status request: default SSL handling, ports 80 and 443, and
        // a two-minute timeout.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialCustomer");
        client.post(getActivity(), url_ch_city, entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        if (getActivity() == null) {
                            return;
                        }

                        String data_ch_aty = null;
                        try {
                            data_ch_aty = new String(response, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed before parsing, so it closes even when no detail
                        // screen follows.
                        mDialog.dismiss();
                        PSI_Debug.out("GetTechnicialCustomer " + data_ch_aty);
                        Gson gson = new Gson();
                        M_GetTechnicialCustomer check_store = gson.fromJson(data_ch_aty, M_GetTechnicialCustomer.class);
                        if (check_store.isStatus()) {
                            if (check_store.getResult_code().equals("-010")) {
                                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("loginuser", "false");
                                editor.commit();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                try {
                                    // The full reply is stored before the lookup so the detail
                                    // screen can read the row at potition_detail from it.
                                    File_Confix_Data.technicialCustomer = check_store;
                                    boolean getTrue = false;
                                    // Finds the index of the selected customer in this list.
                                    // Without a break the last match wins; with no match, no
                                    // screen opens and potition_detail keeps its old value.
                                    for (int i = 0; i < File_Confix_Data.technicialCustomer.getTechnicialCustomer().size(); i++) {
                                        if (File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_id() == File_Confix_Data.getCustomer_id) {
                                            File_Confix_Data.potition_detail = i;
                                            getTrue = true;
                                        }
                                    }
                                    if (getTrue) {
                                        Intent intent = new Intent(getActivity(), ListviewCustomerDetailSelectType.class);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A false status stops the spinner and shows the "no data" panel
                            // over an empty list before checking the result code.
                            swipeRefreshLayout.setRefreshing(false);
                            // getCount here goes through the list adapter, which reports zero rows
                            // until a status reply has been stored.
                            if (swipeList.getCount() == 0) {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            // "-008" and "-010" are handled the same way as in the status request.
                            if (check_store.getResult_code().equals("-008")) {
                                Intent intent = new Intent(getActivity(), LoginPincode.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (check_store.getResult_code().equals("-010")) {
                                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("loginuser", "false");
                                editor.commit();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }

                    // Dismisses the dialog shown before the request so it does not stay open, then
                    // reports the failure.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (getActivity() == null) {
                            return;
                        }
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
                    }

                });

    }

    /**
     * Posts {technicial_id, token} to "GetTechnicialCouponSummary". On a usable reply this method
     * only stores the parsed summary in File_Confix_Data.getCoupon and changes nothing on screen.
     */
    private void Load_data_GetTechnicialCoupon() {
        String url_ch_city = getString(R.string.url_Api) + "GetTechnicialCouponSummary";
        HashMap<String, String> params_clock = new HashMap<String, String>();
        params_clock.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params_clock.put("token", File_Confix_Data.getToken);
        JSONObject jo = new JSONObject(params_clock);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jo.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialCouponSummary");
        client.post(getActivity(), url_ch_city, entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        if (getActivity() == null) {
                            return;
                        }

                        String data_ch_aty = null;
                        try {
                            data_ch_aty = new String(response, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        PSI_Debug.out("GetTechnicialCoupon " + data_ch_aty);
                        Gson gson = new Gson();
                        M_GetTechnicialCoupon check_store = gson.fromJson(data_ch_aty, M_GetTechnicialCoupon.class);
                        if (check_store.isStatus()) {
                            // With status true, "-010" clears the login flag and opens Login, as
                            // in the other handlers.
                            if (check_store.getResult_code().equals("-010")) {

                                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("loginuser", "false");
                                editor.commit();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                File_Confix_Data.getCoupon = check_store;
                            }
                        } else {
                            // A false coupon status also stops the spinner and shows the no-data
                            // panel when the list is still empty.
                            swipeRefreshLayout.setRefreshing(false);
                            if (swipeList.getCount() == 0) {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            // In this handler both "-008" and "-010" open LoginPincode and finish
                            // the activity without touching the stored login flag.
                            if (check_store.getResult_code().equals("-008")) {

                                Intent intent = new Intent(getActivity(), LoginPincode.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (check_store.getResult_code().equals("-010")) {

                                Intent intent = new Intent(getActivity(), LoginPincode.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }

                    // The handler body is empty, so a failed coupon request leaves the screen and
                    // the shared data unchanged.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }

                });

    }
}
