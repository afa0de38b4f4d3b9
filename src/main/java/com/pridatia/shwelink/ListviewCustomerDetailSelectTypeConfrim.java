/*
 * Looks up one customer and one coupon package by the list positions stored in File_Confix_Data.
 * It shows the customer's serial, contact, dialable telephone and reformatted expiry, alongside
 * the package name, length and price. On confirm it posts SetCustomerCoupon with the technician id
 * and token from shared state, the shown customer's id, and the coupon id kept in
 * File_Confix_Data.getCoupon_id. Success opens a PromptDialog whose OK button returns to
 * MainActivity, while "-008" and "-010" route to the PIN or login screen. Other failures show
 * result_desc.
 */
package com.pridatia.shwelink;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetTechnicialCoupon;
import com.pridatia.shwelink.model.M_GetTechnicialCustomer;
import com.pridatia.shwelink.model.SetJob;

import cn.refactor.lib.colordialog.PromptDialog;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the customer at File_Confix_Data.potition_detail and the package at potition_selecttpye;
 * its button sends SetCustomerCoupon with the coupon File_Confix_Data.getCoupon_id.
 */
public class ListviewCustomerDetailSelectTypeConfrim extends AppCompatActivity {

    /**
     * Loader shown from the confirm tap until the SetCustomerCoupon response arrives.
     */
    private SimpleArcDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_coupon_confrim);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((TextView) findViewById(R.id.settitle)).setText("Confirm package");

        mDialog = new SimpleArcDialog(this);
        mDialog.setCancelable(false);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);

        // Both positions must be valid indexes into their lists, or get throws
        // IndexOutOfBoundsException; customer is final because the dial and confirm listeners
        // capture it.
        final M_GetTechnicialCustomer.TechnicialCustomerBean customer = File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(File_Confix_Data.potition_detail);
        M_GetTechnicialCoupon.TechnicialCouponBean coupon = File_Confix_Data.getCoupon.getTechnicialCoupon().get(File_Confix_Data.potition_selecttpye);

        // Expiry comes as dd-MM-yyyy and is shown as the IP-status list shows it.
        String expire = "";
        try {
            // Only the date is kept: a dd-MM-yyyy value with month 01 comes out with an English
            // weekday and "January"; on a ParseException, expire stays empty and the label reads
            // just "Expire ".
            expire = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en", "EN"))
                    .format(new SimpleDateFormat("dd-MM-yyyy").parse(customer.getExpire_datetime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.confrim_customer_serial)).setText("" + customer.getProduct_serial_number());
        ((TextView) findViewById(R.id.confrim_customer_name)).setText("" + customer.getCustomer_contact());
        TextView telephone = (TextView) findViewById(R.id.confrim_customer_telephone);
        // Underlined and clickable so the number reads as a link that opens the dialer.
        telephone.setText("" + customer.getCustomer_telephone());
        telephone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer without placing the call, so
                // no call permission is needed; fromParts builds a tel: URI from the raw telephone
                // string.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", customer.getCustomer_telephone(), null)));
            }
        });
        ((TextView) findViewById(R.id.confrim_customer_expire)).setText("Expire " + expire);
        ((TextView) findViewById(R.id.confrim_package_name)).setText(coupon.getPackage_name());
        ((TextView) findViewById(R.id.confrim_package_days)).setText(coupon.getPackage_days() + " days");
        ((TextView) findViewById(R.id.confrim_package_price)).setText(coupon.getPackage_total_to_pay() + " " + coupon.getPackage_currency());

        // Confirm sends only the customer id captured in onCreate; the coupon id is read from
        // shared state inside the request method.
        Button confrim = (Button) findViewById(R.id.confrim_coupon);
        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast and leaves the loader hidden.
                if (isOnline()) {
                    mDialog.show();
                    Load_data_SetCustomerCoupon(customer.getCustomer_id());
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
    public void onBackPressed() {
        // Back just finishes, as the toolbar up arrow does below.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the loader from outliving the destroyed activity if a response is still pending.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void Load_data_SetCustomerCoupon(int customer_id) {
        String url = getString(R.string.url_Api) + "SetCustomerCoupon";
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        // customer_id is passed as an int, so the JSON body carries it as a number, not a string.
        jsonParams.put("customer_id", customer_id);
        jsonParams.put("coupon_id", File_Confix_Data.getCoupon_id);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new JSONObject(jsonParams).toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same client settings as the other screens: standard SSL handling, ports 80 and 443, and
        // a 120000 ms timeout.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120 * 1000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetCustomerCoupon");
        client.post(getApplicationContext(), url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The loader is closed before branching; on success the PromptDialog takes its
                // place on screen.
                mDialog.dismiss();
                String content = null;
                try {
                    content = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("SetCustomerCoupon" + content);
                SetJob setCoupon = new Gson().fromJson(content, SetJob.class);
                // A true status with code "-010" is not a success and goes to the "-010" branch.
                if (setCoupon.isStatus() && !"-010".equals(setCoupon.getResult_code())) {
                    // The screen stays until the user taps OK, and the dialog's text is the
                    // server's result_desc.
                    new PromptDialog(ListviewCustomerDetailSelectTypeConfrim.this)
                            .setDialogType(PromptDialog.DIALOG_TYPE_SUCCESS)
                            .setAnimationEnable(true)
                            .setTitleText("Coupon SUCCESS")
                            .setContentText(setCoupon.getResult_desc())
                            .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    // The dialog is closed before finishing so its window does not
                                    // outlive this activity.
                                    dialog.dismiss();
                                    // Back on the coupon tab, where the used coupon is gone.
                                    File_Confix_Data.selectTabAtPosition = 5;
                                    startActivity(new Intent(ListviewCustomerDetailSelectTypeConfrim.this, MainActivity.class));
                                    finish();
                                }
                            }).show();
                } else if ("-008".equals(setCoupon.getResult_code())) {
                    startActivity(new Intent(ListviewCustomerDetailSelectTypeConfrim.this, LoginPincode.class));
                    finish();
                } else if ("-010".equals(setCoupon.getResult_code())) {
                    // The login flag becomes "false" and is committed synchronously before Login
                    // starts.
                    SharedPreferences.Editor editor = getSharedPreferences("LOGINUSER", MODE_PRIVATE).edit();
                    editor.putString("loginuser", "false");
                    editor.commit();
                    startActivity(new Intent(ListviewCustomerDetailSelectTypeConfrim.this, Login.class));
                    finish();
                } else {
                    // Other failures keep this screen so the confirm button can be tapped again.
                    Toast.makeText(getApplicationContext(), setCoupon.getResult_desc(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                mDialog.dismiss();
                // Transport errors and non-2xx answers both show this message.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }
}
