/*
 * Collects a customer's name, telephone and place of operation for a new job and keeps them in
 * File_Confix_Data fields. Tapping the location field clears check_add_data and opens
 * AddLocationLatLon; onStart then shows File_Confix_Data.address when check_add_data is true and a
 * prompt otherwise. The next button runs the phone, name, location, network and telephone checks
 * in turn and opens ActivityAddJobDetail_AddDetail only when all of them pass. Each failing check
 * sets an error on its own field, so several faults can show at once.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ActivityAddJobDetail extends AppCompatActivity {
    private SimpleArcDialog mDialog;
    private EditText name_customer ;
    private TextView location_cutomer;
    private EditText edtPhoneNumber;
    /**
     * Holds the entered number after stripping; validateUsing_libphonenumber overwrites it with
     * the international format when the number is valid.
     */
    String phoneNumberS="";
    boolean load_data=true;

    /**
     * Reads a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp and rewrites it with an abbreviated month
     * name and a 12-hour clock with AM/PM marker, both in the default locale; returns null when
     * the input does not parse.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    @Override     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_job_active_detail);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(getApplicationContext());
        configuration.setColors(new int[]{
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent)
        });
        // The accent-colored configuration is set last, after the plain one.
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.setConfiguration(configuration);
        TextView m_appBarTitle = (TextView) findViewById(R.id.settitle);
        m_appBarTitle.setText("Add details of customer");

        edtPhoneNumber = (EditText)  findViewById(R.id.phone_number_edt);
        name_customer =  findViewById(R.id.name_customer);
        location_cutomer = findViewById(R.id.location_cutomer);
        location_cutomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before leaving, so on return onStart shows the prompt unless
                // check_add_data has been set true in the meantime.
                File_Confix_Data.check_add_data = false;
                Intent i_move = new Intent(ActivityAddJobDetail.this, AddLocationLatLon.class);
                startActivity(i_move);
            }
        });
        Button button=(Button) findViewById(R.id.nextprocess);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: the phone check, which writes customer_telephone,
                // then name, location flag, network and the telephone sentinel.
                if(edtPhoneNumber.getText().toString().equals(null) || edtPhoneNumber.getText().toString()=="" ||  edtPhoneNumber.getText().toString().equals("")){
                    File_Confix_Data.customer_telephone=" ";
                    edtPhoneNumber.setError("Please  input  telephone  number.");
                }else {
                    phoneNumberS=edtPhoneNumber.getText().toString();
                    // Length is checked before spaces, dashes and commas are removed, so
                    // "012-345-678" (11 characters) is stored as "012345678", while "01234567890"
                    // is kept whole.
                    if(phoneNumberS.length()==11) {
                        phoneNumberS = phoneNumberS.replace(" ", "");
                        phoneNumberS = phoneNumberS.replace("-", "");
                        phoneNumberS = phoneNumberS.replace(",", "");
                        File_Confix_Data.customer_telephone=phoneNumberS;
                    }else {
                        File_Confix_Data.customer_telephone=" ";
                        edtPhoneNumber.setError("Invaild mobile number.");
                    }
                }
                if(!name_customer.getText().toString().equals("") && name_customer.getText().toString()!=null) {
                    if (File_Confix_Data.check_add_data) {
                        if(isOnline()){
                            // The name is stored before the telephone check, so it is kept even
                            // when the number is rejected.
                            File_Confix_Data.customer_name=name_customer.getText().toString();
                            // A single space in customer_telephone marks a missing or rejected
                            // number. It is set in the phone check above.
                            if(File_Confix_Data.customer_telephone.equals(" ")){
                                edtPhoneNumber.setError("Invaild mobile number.");
                            }else {
                                Intent i_move = new Intent(ActivityAddJobDetail.this, ActivityAddJobDetail_AddDetail.class);
                                startActivity(i_move);
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Input the place of  operation", Toast.LENGTH_SHORT).show();
                        location_cutomer.setError("Enter Input the place of operation");
                    }
                }else {
                    // With an empty name the field is flagged, and the location, network and phone
                    // steps still flag their own faults, but the screen does not go on.
                    name_customer.setError("Please  input  the customer name");
                    if (File_Confix_Data.check_add_data) {
                        if(isOnline()){
                            // Stores the name even here, where it is empty.
                            File_Confix_Data.customer_name=name_customer.getText().toString();
                            if(File_Confix_Data.customer_telephone.equals(" ")){
                                edtPhoneNumber.setError("Invaild mobile number.");
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        location_cutomer.setError("Enter Input the place of operation");
                    }
                }
            }
        });
    }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // True when an active network exists and is connected or still connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        // Back closes only this screen; the values already written to File_Confix_Data remain.
        finish();
    }
    @Override     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first display and on each return from the location screen, so a chosen address
        // replaces the prompt and clears the field's error.
        if (File_Confix_Data.check_add_data) {
            location_cutomer.setText(File_Confix_Data.address);
            location_cutomer.setError(null);
            location_cutomer.clearFocus();
        } else {
            location_cutomer.setText("Input the place of operation.");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    private boolean isValidPhoneNumber(CharSequence target) {
        // Empty or null input gives false; otherwise the whole text must match Android's general
        // phone pattern.
        if (!TextUtils.isEmpty(target)) {
            return Patterns.PHONE.matcher(target).matches();
        } else {
            return false;
        }
    }
    /**
     * countryArg is a numeric calling code that is turned into a region code for parsing; a
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private boolean validateUsing_libphonenumber(String countryArg, String phnumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getApplicationContext());
        String countryCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryArg));
        Phonenumber.PhoneNumber phNumberProto = null;
        try {
            phNumberProto = phoneUtil.parse(phnumber, countryCode);
        } catch (NumberParseException e) {
            System.err.println(e);
        }
        boolean isValid = phoneUtil.isValidNumber(phNumberProto);
        // Only a valid number is reformatted, stored in phoneNumberS and written to debug output.
        if (isValid) {
            String internationalFormat = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            phoneNumberS = internationalFormat;
            PSI_Debug.out(phoneNumberS);
            return true;
        }
        return false;
    }
}
