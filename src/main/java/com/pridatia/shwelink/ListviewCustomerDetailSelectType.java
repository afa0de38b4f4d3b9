/*
 * Shows the customer chosen on the previous screen, at the index in
 * File_Confix_Data.potition_detail, and lists internet packages from File_Confix_Data.getCoupon
 * with one radio button per row. The package list is filled only when the user swipes to refresh,
 * which posts the technician id and token to GetTechnicialCouponSummary and, on a good reply,
 * stores the parsed result in File_Confix_Data.getCoupon and rebuilds the adapter. Tapping a radio
 * button records its row in getCoupon_id; the next button then copies that package's first coupon
 * id and the row index into File_Confix_Data and opens ListviewCustomerDetailSelectTypeConfrim.
 * Some reply result codes send the user to a login screen instead.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetTechnicialCoupon;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListviewCustomerDetailSelectType extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomListViewAdapter adapter;
    private ListView swipeList;
    private SimpleArcDialog mDialog;
    private LinearLayout nodata;
    /**
     * Row of the selected package, or 10000000 while nothing is selected; the next button checks
     * for this value before reading any package.
     */
    private int getCoupon_id=10000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail_customer_type);

        /**
         *
         *
         * SET toolbar
         *  setColorFilter
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Change the color of backarrow
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_icon);

        drawable.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

        nodata = (LinearLayout) findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        /**
         *
         *
         * ArcDialog
         */
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));

        ArcConfiguration configuration = new ArcConfiguration(getApplicationContext());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});

        mDialog.setConfiguration(new ArcConfiguration(getApplicationContext()));
        mDialog.setConfiguration(configuration);

        /**
         *
         *
         * Title
         */
        TextView settitle = (TextView) findViewById(R.id.settitle);
        settitle.setText("Internet packages");
        /**
         *
         *
         * List View
         */
        swipeList = (ListView) findViewById(R.id.swipelist);
        adapter = new CustomListViewAdapter();
        swipeList.setAdapter(adapter);

        /**
         *
         *
         * NO Data
         */

        if(File_Confix_Data.technicialCustomer.getTechnicialCustomer().size()==0){
            // This panel depends on the customer list, not on the package list, which this screen
            // loads only on refresh.
            nodata.setVisibility(View.VISIBLE);
        }
        TextView product_serial_number=(TextView) findViewById(R.id.text1);
        TextView customer_contact=(TextView) findViewById(R.id.text2);
        TextView customer_telephone=(TextView) findViewById(R.id.text3);
        TextView address=(TextView) findViewById(R.id.text4);
        customer_telephone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


        // potition_detail must be a valid index into the customer list, or get throws; the
        // previous screen sets it before starting this one.
        product_serial_number.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail).getProduct_serial_number());
        customer_contact.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail).getCustomer_contact());
        customer_telephone.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail).getCustomer_telephone());
        address.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail).getAddress());

        customer_telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phoneNum =File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail).getCustomer_telephone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phoneNum, null));
                // Opens the dialer with the customer's number; the user still has to place the
                // call.
                startActivity(intent);
            }
        });
        /**
         *
         *
         * Swipe to Refresh
         */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // With no network, a pull shows a message and stops the spinner at once; otherwise
                // the spinner stays on until the reply handler turns it off.
                if (isOnline()) {
                    Load_data_GetTechnicialCoupon();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        Button nextprocess=findViewById(R.id.nextprocess);
        nextprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {
                    // No row has been chosen yet, so only a prompt is shown.
                    if( getCoupon_id==10000000){
                        Toast.makeText(getApplicationContext(), "Select Coupon ", Toast.LENGTH_SHORT).show();
                    }else {
                        // Takes the coupon id from the first entry in the chosen package's coupon
                        // list, so that list needs at least one entry; the package row is also
                        // stored for the confirm screen.
                        File_Confix_Data.getCoupon_id= File_Confix_Data.getCoupon.getTechnicialCoupon().get(getCoupon_id).getCoupon_list().get(0).getCoupon_id();

                        File_Confix_Data.potition_selecttpye=getCoupon_id;
                        Intent intent = new Intent(ListviewCustomerDetailSelectType.this, ListviewCustomerDetailSelectTypeConfrim.class);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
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


    private void Load_data_GetTechnicialCoupon() {

        // The endpoint name is appended to the base URL from resources, and the same name is sent
        // again in the function header below.
        String SERVER_URLS = getString(R.string.url_Api) + "GetTechnicialCouponSummary";
        Map<String,String> map = new HashMap<String, String>();
        map.put("technicial_id",File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        map.put("token",File_Confix_Data.getToken);

        // Turns the two-entry map into the request body as one JSON object with keys technicial_id
        // and token.
        JSONObject jsonObject = new JSONObject(map);

        StringEntity entity = null;

        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // false leaves the library's NoHttpResponseException workaround off; 80 and 443 are the
        // HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // 120000 ms, i.e. two minutes, before the request times out.
        client.setTimeout(120000);
        // Username, password and key come from string resources and are sent as headers on every
        // call.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialCouponSummary");


        // The handler is created on the main thread, so its callbacks run there and may touch
        // views directly.
        client.post(getApplicationContext(), SERVER_URLS, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                String response_from_server = null;
                try {
                    // The body is decoded as UTF-8 before Gson parses it into
                    // M_GetTechnicialCoupon.
                    response_from_server = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                PSI_Debug.out("GetTechnicialCoupon "+response_from_server);
                Gson gson = new Gson();
                M_GetTechnicialCoupon couponData = gson.fromJson(response_from_server, M_GetTechnicialCoupon.class);

                if (couponData.isStatus() == true) {
                    // With status true, code -010 writes false to the loginuser preference and
                    // opens Login, closing this screen; any other code counts as a successful
                    // load.
                    if (couponData.getResult_code().equals("-010")) {

                        SharedPreferences sp = getSharedPreferences("LOGINUSER",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("loginuser", "false");
                        // commit writes synchronously, so the flag is stored before Login starts.
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    } else {
                        File_Confix_Data.getCoupon = couponData;
                        // A new adapter forces every row to rebind. The choice is cleared, because
                        // a kept index could now refer to another package at that row in the new
                        // data.
                        getCoupon_id=10000000;
                        adapter = new CustomListViewAdapter();
                        swipeList.setAdapter(adapter);
                        swipeRefreshLayout.setRefreshing(false);
                        nodata.setVisibility(View.GONE);
                    }

                } else {

                    // With status false the spinner stops and the empty panel shows; codes -008
                    // and -010 both open LoginPincode and close this screen, while other codes
                    // leave the user here.
                    swipeRefreshLayout.setRefreshing(false);
                    nodata.setVisibility(View.VISIBLE);
                    if (couponData.getResult_code().equals("-008")) {
                        Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                        startActivity(intent);
                        finish();
                    } else if (couponData.getResult_code().equals("-010")) {
                        Intent intent = new Intent(getApplicationContext(), LoginPincode.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                swipeRefreshLayout.setRefreshing(false);
                // Every failed request, whatever its cause, stops the spinner and shows the same
                // message.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds one row per package in File_Confix_Data.getCoupon, with row positions matching
     * indexes into that list.
     */
    public class CustomListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int number_cout=0;
            try{
                // Any exception while reading the package list gives 0 rows instead of a crash.
                number_cout= File_Confix_Data.getCoupon.getTechnicialCoupon().size();
            } catch (Exception ex) {

            }
            return number_cout;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public class ViewHolder {
            TextView text1;
            TextView text2;
            RadioButton radiobutton;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.job_list_type, null);
                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.radiobutton = (RadioButton) convertView.findViewById(R.id.radiobutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is stored on the button, so the click handler knows which row was
            // tapped even after the row is recycled for another position.
            holder.radiobutton.setTag(position);
            holder.radiobutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    getCoupon_id = pos;
                    // notifyDataSetChanged rebinds the visible rows, and the check below leaves
                    // only the tapped row checked, so the buttons act as one group across rows.
                    notifyDataSetChanged();

                }
            });
            // Both branches are needed: a recycled row keeps its old checked state, which must be
            // cleared when it now shows another package.
            if(position==getCoupon_id){
                holder.radiobutton.setChecked(true);
            }else{
                holder.radiobutton.setChecked(false);
            }

            // Shows the name with the package's days: "Basic" of 30 days becomes "Basic for 30 days".
            // The next line shows the total and currency, for example 300 and "USD" as "300 USD".
            holder.text1.setText( File_Confix_Data.getCoupon.getTechnicialCoupon().get(position).getPackage_name()+" for "+ File_Confix_Data.getCoupon.getTechnicialCoupon().get(position).getPackage_days()+" days");
            holder.text2.setText( File_Confix_Data.getCoupon.getTechnicialCoupon().get(position).getPackage_total_to_pay()+" "+ File_Confix_Data.getCoupon.getTechnicialCoupon().get(position).getPackage_currency());
            return convertView;
        }
    }
}
