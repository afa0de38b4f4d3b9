/*
 * Shows a technician's coupon summary as a pull-to-refresh list and lets the user go on to a
 * customer list. onStart and the refresh gesture both call Load_data_GetTechnicialCoupon. It posts
 * the technician id and token as JSON and stores the parsed reply in the static
 * File_Confix_Data.getCoupon, and the adapter reads every row straight from that field. The button
 * shows a blocking dialog and calls Load_GetTechnicialCustomer, which stores its reply in
 * File_Confix_Data.technicialCustomer before opening ListviewCustomerDetail. Some result codes
 * instead send the user to Login or LoginPincode and finish the host activity.
 */
package com.pridatia.shwelink;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetTechnicialCoupon;
import com.pridatia.shwelink.model.M_GetTechnicialCustomer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activity_Postpaid extends Fragment {

    /**
     * Replaced by a new adapter on every successful coupon load, so the list always reflects the
     * latest stored summary.
     */
    private CustomListViewAdapter adapter;
    /**
     * Holds the client of the most recent coupon request so onStop can cancel it; it stays null
     * until the first coupon load is started.
     */
    private AsyncHttpClient httpClientList;
    /**
     * Shown only before the customer request and dismissed in that request's callbacks.
     */
    private SimpleArcDialog mDialog;
    private LinearLayout nodata;
    private Button nextprocess;
    private ListView swipeList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean loadingMore = false;
    boolean check_stop = true;

    //Create
    public static Activity_Postpaid newInstance(int index) {
        // The index goes into the arguments bundle under argsInstance, so it survives the
        // framework recreating the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("argsInstance",index);
        Activity_Postpaid jobActivity = new Activity_Postpaid();
        jobActivity.setArguments(bundle);
        return jobActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.job_list_data_postpaid, container, false);

        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration mArConfiguration = new ArcConfiguration(getActivity());
        mArConfiguration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        // The later setConfiguration call wins, so the dialog uses the two-colour configuration
        // built above.
        mDialog.setConfiguration(mArConfiguration);
        mDialog.setCancelable(false);

        nodata = (LinearLayout) view.findViewById(R.id.nodata);
        // Stays hidden until a coupon load reports an empty list or a failed status.
        nodata.setVisibility(View.GONE);

        swipeList = (ListView) view.findViewById(R.id.swipelist);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request starts, so the spinner is stopped at once because
                // no callback would ever stop it.
                if (isOnline()) {
                    Load_data_GetTechnicialCoupon();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        nextprocess =  (Button) view.findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-cancelable, so it stays up until the customer request
                // answers or fails.
                mDialog.show();
                Load_GetTechnicialCustomer();
            }
        });

        return view;
    }


    /**
     * Posts {"technicial_id": ..., "token": ...} to url_Api plus GetTechnicialCouponSummary and
     * fills the list from the reply. It reads the id from
     * File_Confix_Data.data_list_TechnicialSignin, so sign-in data must already be set. If the
     * JSON string cannot be encoded, the entity stays null and the post goes out with no body.
     */
    private void Load_data_GetTechnicialCoupon(){

        String url = getString(R.string.url_Api) + "GetTechnicialCouponSummary";
        Map<String,String> jsonParams = new HashMap<String,String>();
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        JSONObject jsObject = new JSONObject(jsonParams);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // false, 80, 443 keep the library's normal response checking and use the standard HTTP and
        // HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        httpClientList = client;
        client.setURLEncodingEnabled(true);
        // The timeout is given in milliseconds, so 1000 * 120 allows two minutes.
        client.setTimeout(1000 * 120);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialCouponSummary");
        // Passing the activity as the context is what lets onStop cancel this request by the same
        // context.
        client.post(getActivity(), url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String strResponse = null;
                try {
                    strResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("GetTechnicialCoupon " + strResponse);
                // The parsed status and result code decide between the login redirect, a normal
                // list refresh, and the error branch.
                M_GetTechnicialCoupon data_list = new Gson().fromJson(strResponse, M_GetTechnicialCoupon.class);
                if (data_list.isStatus()) {
                    // A true status with code -010 writes loginuser = false to the LOGINUSER
                    // preferences, opens Login and finishes the host activity.
                    if (data_list.getResult_code().equals("-010")) {
                        //Clear remembered login
                        SharedPreferences prefs = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor currentEdit = prefs.edit();
                        currentEdit.putString("loginuser","false");
                        currentEdit.commit();
                        Intent intentLogin = new Intent(getActivity(), Login.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    } else {
                        // The reply is stored before the adapter is built, because getCount and
                        // getView read this static field rather than a copy.
                        File_Confix_Data.getCoupon = data_list;
                        adapter = new CustomListViewAdapter();
                        swipeList.setAdapter(adapter);
                        swipeRefreshLayout.setRefreshing(false);
                        if (loadingMore) {
                            loadingMore = false;
                        }

                        // An empty list shows the no-data panel and hides the button, so the
                        // customer step is only reachable when at least one coupon row exists.
                        if (File_Confix_Data.getCoupon.getTechnicialCoupon().size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            nextprocess.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            nextprocess.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With a false status, -008 and -010 both lead to LoginPincode; any other code
                    // leaves the user here with the no-data panel showing.
                    swipeRefreshLayout.setRefreshing(false);
                    nodata.setVisibility(View.VISIBLE);
                    if (data_list.getResult_code().equals("-008")) {
                        Intent intentLogin = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    } else if (data_list.getResult_code().equals("-010")) {
                        Intent intentLogin = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The previous adapter, if any, stays in place, so the last loaded rows remain
                // visible after a failed refresh.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }


        });

    }

    @Override
    public void onStart() {
        super.onStart();
        if (isOnline()) {
            // A load started from code does not show the refresh spinner by itself, so it is
            // switched on by hand; this runs on every return to the foreground, so the list is
            // fetched again each time.
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetTechnicialCoupon();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and a connection that
        // is still being set up also counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onStop() {
        super.onStop();
        check_stop = false;
        // The try covers the case where no coupon load ever ran, for example when the fragment
        // started offline, leaving httpClientList null. The false argument asks the library not to
        // interrupt requests that are already running. Only the coupon client is cancelled here.
        try {
            httpClientList.cancelRequests(getActivity(), false);
        } catch (Exception e) {
            System.out.println("Error : " + e.getMessage());
        }
        Log.i("Check", "onStop");
    }

    /**
     * Has no data of its own and reads every row from File_Confix_Data.getCoupon at the moment it
     * is asked.
     */
    public class CustomListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // If the stored summary or its list is null, the exception is swallowed and the count
            // stays 0, so the list shows no rows.
            int size = 0;
            try {
                size = File_Confix_Data.getCoupon.getTechnicialCoupon().size();
            } catch (Exception ex) {
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            // Both getItem and getItemId return the position itself, since rows are always looked
            // up by index in the static list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as a tag, so a row layout is inflated
            // and searched only when the list has none to reuse.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.job_active_postpaid,null);

                holder = new ViewHolder();

                holder.text1 = (TextView) view.findViewById(R.id.text1);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.text3 = (TextView) view.findViewById(R.id.text3);
                holder.text4 = (TextView) view.findViewById(R.id.text4);
                holder.text5 = (TextView) view.findViewById(R.id.text5);
                holder.image_package = (ImageView) view.findViewById(R.id.image_package);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A package_days value of 30 shows "30 days" here and "Speed <name> for 30 days" in
            // text3.
            holder.text5.setText(File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_days() + " days");

            // Glide loads the image in the background and shows the launcher icon until it arrives
            // or if it fails.
            Glide.with(getActivity()).load(File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_image()).placeholder(R.mipmap.ic_launcher).into(holder.image_package);


            holder.text1.setText(File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_name());
            // The amount and currency are joined with a space; 100 and USD show as "100 USD".
            holder.text2.setText(File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_total_to_pay() + " " + File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_currency());
            holder.text3.setText("Speed " + File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_name() + " for " + File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getPackage_days() + " days");
            // Appending an empty string turns the coupon count into text before it is set.
            holder.text4.setText( File_Confix_Data.getCoupon.getTechnicialCoupon().get(i).getTotal_coupon() + "") ;

            return view;
        }


        /**
         * Caches the five text views and the image view of one row, so scrolling does not repeat
         * the findViewById lookups.
         */
        public class ViewHolder {
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
            TextView text5;
            ImageView image_package;
        }



    }

    /**
     * Sends the same JSON body and headers as the coupon request, with GetTechnicialCustomer as
     * the function. Its client is not kept in httpClientList, so onStop does not cancel it, and
     * the callbacks check for a detached fragment instead.
     */
    private void Load_GetTechnicialCustomer(){

        String url = getString(R.string.url_Api) + "GetTechnicialCustomer";
        Map<String,String> jsonParams = new HashMap<String,String>();
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        JSONObject jsObject = new JSONObject(jsonParams);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(1000 * 120);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialCustomer");
        client.post(getActivity(), url, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A fragment that has left its activity has nothing left to show this on.
                if (getActivity() == null) {
                    return;
                }
                String strResponse = null;
                try {
                    strResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The dialog is closed before the reply is parsed, so every successful response
                // removes it, whatever the outcome.
                mDialog.dismiss();
                PSI_Debug.out("GetTechnicialCustomer " + strResponse);
                M_GetTechnicialCustomer data_list = new Gson().fromJson(strResponse, M_GetTechnicialCustomer.class);
                if (data_list.isStatus()) {
                    // A true status with code -010 clears the remembered login and returns to
                    // Login, the same as in the coupon handler.
                    if (data_list.getResult_code().equals("-010")) {
                        //Clear remembered login
                        SharedPreferences prefs = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor currentEdit = prefs.edit();
                        currentEdit.putString("loginuser","false");
                        currentEdit.commit();
                        Intent intentLogin = new Intent(getActivity(), Login.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    } else {
                        try {
                            // The reply is stored before the next screen starts so
                            // ListviewCustomerDetail can read it from File_Confix_Data. If
                            // starting that screen throws, the error is printed and the user stays
                            // here.
                            File_Confix_Data.technicialCustomer = data_list;
                            Intent ListviewCustomerDetail = new Intent(getActivity(), ListviewCustomerDetail.class);
                            startActivity(ListviewCustomerDetail);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // With a false status, -008 opens LoginPincode, while -010 clears the
                    // remembered login and opens Login; the coupon handler sends -010 to
                    // LoginPincode instead. The no-data panel is shown even if coupon rows are
                    // still listed.
                    swipeRefreshLayout.setRefreshing(false);
                    nodata.setVisibility(View.VISIBLE);
                    if (data_list.getResult_code().equals("-008")) {
                        Intent intentLogin = new Intent(getActivity(), LoginPincode.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    } else if (data_list.getResult_code().equals("-010")) {
                        SharedPreferences prefs = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor currentEdit = prefs.edit();
                        currentEdit.putString("loginuser","false");
                        currentEdit.commit();
                        Intent intentLogin = new Intent(getActivity(), Login.class);
                        startActivity(intentLogin);
                        getActivity().finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                // Closing the dialog here matters because it cannot be cancelled by the user;
                // without this a network failure would leave the screen blocked.
                mDialog.dismiss();
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }


        });

    }

}
