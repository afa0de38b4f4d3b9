/*
 * Confirms a six-digit passcode against File_Confix_Data.PASSCODE and, when it matches, runs a
 * chain of three JSON POST requests: SetTechnicialPinCode, then CheckTechnicialLoginByPinCode,
 * then SetTechnicialDeviceToken. Each request is started from the previous one's success callback.
 * The responses are parsed with Gson into File_Confix_Data, and the later requests read their
 * tokens and sign-in data from there. check_ blocks a second chain while one is starting, and
 * intant_ lets the final step navigate only once; onStart resets both. The last step records the
 * login state and passcode in SharedPreferences and opens MainActivity, either directly or after a
 * success dialog.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.api.Api_Data_CheckTechnicialLoginByPinCode;
import com.pridatia.shwelink.api.Api_Data_SetTechnicialPinCode;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import in.arjsna.passcodeview.PassCodeView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPinCode_forgode_confrime extends AppCompatActivity {
    private PassCodeView passCodeView;
    private TextView promptView;
    /**
     * Spinner created anew for each accepted entry in bindEvents and dismissed by the request
     * callbacks.
     */
    private SimpleArcDialog mDialog;
    /**
     * Confirmed code kept between the first and second request, because
     * Load_data_CheckTechnicialLoginByPinCode reads this field instead of taking a parameter.
     */
    private String pincode="";
    /**
     * Guard against starting the request chain twice. It is cleared when a chain starts and set
     * back to true after the SetTechnicialPinCode response or failure, after the login check's
     * response, and in onStart.
     */
    boolean check_=true ;
    /**
     * Device description sent as user_agent_string in the login check; filled in onCreate.
     */
    String mDeviceName ="";

    /**
     * Lets the device-token success handler navigate at most once until onStart resets it.
     */
    boolean intant_=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_fragment_main_1);
        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        promptView = (TextView) findViewById(R.id.promptview);
        promptView.setText("CONFIRM NEW PASSCODE");
        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Kanit-Regular.ttf");

        passCodeView.setTypeFace(face);

        // Six digits, matching the length test in the text-change listener; shorter input never
        // triggers any check.
        passCodeView.setDigitLength(6);

         // Manufacturer and model are joined with no separator; the other Build fields follow with
         // labels such as Device: and Board:, all on one line.
         mDeviceName =
                        Build.MANUFACTURER + Build.MODEL + "  Device: " + Build.DEVICE + "  Board: "
                        + Build.BOARD + "  Brand: " + Build.BRAND + " Serial: " + Build.SERIAL;

        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black_b));
        promptView.setTypeface(face);
        bindEvents();

    }

    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // The listener fires on every key press; only a complete six-digit entry is acted
                // on.
                if (text.length() == 6) {

                    // The entry must equal the code held in File_Confix_Data.PASSCODE; a mismatch
                    // only shows a toast and the error state, and no request is sent.
                    if (text.equals(File_Confix_Data.PASSCODE)) {

                        if (isOnline()) {

                            // Only the first complete entry starts a chain; further entries are
                            // ignored until check_ is set back to true.
                            if (check_) {
                                check_=false ;
                                mDialog = new SimpleArcDialog(LoginPinCode_forgode_confrime.this);
                                mDialog.setTitle(getResources().getString(R.string.loading));
                                ArcConfiguration configuration = new ArcConfiguration(LoginPinCode_forgode_confrime.this);
                                configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark),getResources().getColor(R.color.colorPrimary)});
                                mDialog.setConfiguration(new ArcConfiguration(LoginPinCode_forgode_confrime.this));
                                // Replaces the default configuration set just above, so the
                                // spinner uses the two theme colors.
                                mDialog.setConfiguration(configuration);
                                mDialog.show();

                                try {
                                    // Throws when no sign-in data is available
                                    File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id();

                                    // Stored before the request so that the later login check
                                    // sends the same code.
                                    pincode = text;

                                    Load_data_SetTechnicialPinCode(text);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception in the try block, such as missing sign-in
                                    // data, sends the user back to Login. CLEAR_TASK together with
                                    // NEW_TASK removes the existing back stack, so Login becomes
                                    // its root.
                                    Intent backScreen = new Intent(
                                            LoginPinCode_forgode_confrime.this,
                                            Login.class);
                                    backScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    backScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    backScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(backScreen);
                                }
                            }




                        } else {
                            // Offline: only the dialog is shown. check_ is untouched because it is
                            // cleared only inside the online branch.
                            buildDialog(LoginPinCode_forgode_confrime.this).show();

                        }


                    }else{
                        Toast.makeText(getApplicationContext(), "PASSCODE WRONG", Toast.LENGTH_LONG).show();
                        // Puts the passcode view into its error state so the code can be typed
                        // again.
                        passCodeView.setError(true);
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, such as on returning from MainActivity,
        // so a new entry can start a chain and navigate again.
        check_=true;
        intant_=true;
    }

    /**
     * First request of the chain: sends technicial_id and storage_token from the sign-in data plus
     * the new code, and on success hands over to the login check.
     */
    private void Load_data_SetTechnicialPinCode(String text) {
        // Published to File_Confix_Data before the request, so it holds the code even if the
        // request fails.
        File_Confix_Data.pincode = text;


        String URL_ = getString(R.string.url_Api) + "SetTechnicialPinCode";

        // The arguments are the HTTP and HTTPS ports, here the standard 80 and 443; the timeout
        // set below, 120000 ms, is two minutes.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.setURLEncodingEnabled(true);
        // set the total required time for the connection
        client.setTimeout(120000);
        // set the header of the web service
        client.addHeader("username", getString(R.string.username));
        // Credentials and the function name travel as request headers; their values come from
        // string resources.
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetTechnicialPinCode");
        // set the parameters of the web service
        Map<String, String> data_ = new HashMap<>();

        // bindEvents has already read this value inside its try block, so the sign-in data is
        // known to be present here.
        data_.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        data_.put("storage_token", File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token());
        data_.put("pincode", text);

        // The JSONObject built from the map is a flat object of three string fields.
        JSONObject jsonObject = new JSONObject(data_);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(getApplicationContext(), URL_, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                // The body is decoded as UTF-8; the raw text is both persisted and parsed below.
                String response = null;
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Save data to Preferences

                SharedPreferences settings_SetTechnicialPinCode = getSharedPreferences(
                        "DATASetTechnicialPinCode", Context.MODE_PRIVATE);
                // The raw response is kept in DATASetTechnicialPinCode so LoginPincode can rebuild
                // data_list_SetTechnicialPinCode later. commit writes synchronously before the
                // chain continues.
                SharedPreferences.Editor editor_SetTechnicialPinCode = settings_SetTechnicialPinCode
                        .edit();

                // Save data
                editor_SetTechnicialPinCode.putString("SetTechnicialPinCode", response);

                // Save the changes in SharedPreferences
                editor_SetTechnicialPinCode.commit();

                // The token from this response is also sent by the device-token request. getToken
                // is overwritten by the login check's token when that check succeeds.
                File_Confix_Data.data_list_SetTechnicialPinCode = new Gson().fromJson(response,
                        Api_Data_SetTechnicialPinCode.class);
                File_Confix_Data.getToken = File_Confix_Data.data_list_SetTechnicialPinCode.getToken();

                // The guard is released before the login check is sent; the check's failure
                // handler does not touch check_.
                check_=true ;
                Load_data_CheckTechnicialLoginByPinCode();

            }

            // when the data are not transferred to web service
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Ends the chain: the spinner is closed and a new six-digit entry may start again.
                check_=true ;
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Last request of the chain: registers the device token stored in DEVICETOKEN, or an empty
     * string if none is saved, together with the token from the SetTechnicialPinCode response.
     */
    private void Load_data_SetTechnicialDeviceToken() {

        SharedPreferences token = getSharedPreferences("DEVICETOKEN",
                Context.MODE_PRIVATE);

        File_Confix_Data.device_token = token.getString("devicetoken","");


        String URL_ = getString(R.string.url_Api) + "SetTechnicialDeviceToken";

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.setURLEncodingEnabled(true);
        // set the total required time for the connection
        client.setTimeout(120000);
        // set the header of the web service
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetTechnicialDeviceToken");
        // set the parameters of the web service
        Map<String, String> data_ = new HashMap<>();

        data_.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        // Uses the SetTechnicialPinCode token, not getToken, which at this point holds the login
        // check's token.
        data_.put("token", File_Confix_Data.data_list_SetTechnicialPinCode.getToken());
        data_.put("device_token", File_Confix_Data.device_token);

        JSONObject jsonObject = new JSONObject(data_);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(getApplicationContext(), URL_, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                String response = null;
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Save data to Preferences
                SharedPreferences settings_loginuser = getSharedPreferences(
                        "LOGINUSER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_loginuser = settings_loginuser
                        .edit();

                // Marks the user as logged in; LoginPincode reads this flag in onCreate to choose
                // its next screen.
                editor_loginuser.putString("loginuser", "true");



                // Save the changes in SharedPreferences
                editor_loginuser.commit();


                // RECORD
                SharedPreferences settings_PIN = getSharedPreferences(
                        "PIN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_PIN = settings_PIN
                        .edit();

                // PASSCODE equals the confirmed code, since bindEvents only proceeds when the two
                // match.
                editor_PIN.putString("pincode",File_Confix_Data.PASSCODE);

                editor_PIN.commit();
                mDialog.dismiss();

                // Resets the shared tab index to 0 before MainActivity opens.
                File_Confix_Data.selectTabAtPosition=0;
                if(intant_) {
                    intant_=false;

                    // A select value of 0 opens MainActivity at once; any other value first shows
                    // a success prompt and opens MainActivity when OK is pressed.
                    if (File_Confix_Data.select==0){
                        Intent intent = new Intent(LoginPinCode_forgode_confrime.this, MainActivity.class);
                        startActivity(intent);
                    }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new PromptDialog(LoginPinCode_forgode_confrime.this)
                                            .setDialogType(PromptDialog.DIALOG_TYPE_SUCCESS)
                                            .setAnimationEnable(true)
                                            .setTitleText("Change passcode successfully.")
                                            .setContentText("")
                                            .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                                @Override
                                                public void onClick(PromptDialog dialog) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(LoginPinCode_forgode_confrime.this, MainActivity.class);
                                                    startActivity(intent);

                                                }
                                            }).show();
                                }
                            });




                    }

                }


            }

            // when the data are not transferred to web service
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // Only a toast; check_ was already set back when the login check's response
                // arrived.
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });
    }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network; true when it is connected or still connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();

    }
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");

        // Ok only dismisses the dialog; the activity stays open and the code can be entered again.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });



        // Returns the builder, not the dialog, so the caller calls show().
        return builder;
    }
   /**
    * Second request: checks the stored code with the server, sending the pincode field plus
    * user_agent "Android" and the device description. On success it continues to the device-token
    * step.
    */
   private void Load_data_CheckTechnicialLoginByPinCode() {

       String URL_ = getString(R.string.url_Api) + "CheckTechnicialLoginByPinCode";

       AsyncHttpClient client = new AsyncHttpClient(80, 443);
       client.setURLEncodingEnabled(true);
       // set the total required time for the connection
       client.setTimeout(120000);
       // set the header of the web service
       client.addHeader("username", getString(R.string.username));
       client.addHeader("password", getString(R.string.password));
       client.addHeader("secretkey", getString(R.string.secretkey));
       client.addHeader("function", "CheckTechnicialLoginByPinCode");
       // set the parameters of the web service
       Map<String, String> data_ = new HashMap<>();

       data_.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
       data_.put("storage_token", File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token());
       data_.put("pincode", pincode);

       File_Confix_Data.pincode = pincode;

       data_.put("user_agent", "Android");
       data_.put("user_agent_string", mDeviceName);
       JSONObject jsonObject = new JSONObject(data_);

       StringEntity se = null;
       try {
           se = new StringEntity(jsonObject.toString());
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       client.post(getApplicationContext(), URL_, se, "application/json", new AsyncHttpResponseHandler() {
           @Override
           public void onStart() {

           }

           @Override
           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


               String response = null;
               try {
                   response = new String(responseBody, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }


               File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = new Gson().fromJson(
                       response, Api_Data_CheckTechnicialLoginByPinCode.class);


               // Both the guard and the spinner are released before the status is checked, on
               // either branch.
               check_=true ;
               mDialog.dismiss();
               // A true status replaces getToken with the check's token and moves on; false shows
               // result_desc as both title and content.
               if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.isStatus()) {

                   File_Confix_Data.getToken = File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getToken();

                   Load_data_SetTechnicialDeviceToken();

               } else {

                   passCodeView.setError(true);
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           new PromptDialog(LoginPinCode_forgode_confrime.this)
                                   .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                   .setAnimationEnable(true)
                                   .setTitleText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                   .setContentText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                   .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                       @Override
                                       public void onClick(PromptDialog dialog) {

                                           // Pressing OK writes loginuser "false", so LoginPincode
                                           // will route to LoginPinCode_forgode, and then opens
                                           // Login.
                                           SharedPreferences settings_loginuser = getSharedPreferences(
                                                   "LOGINUSER", Context.MODE_PRIVATE);
                                           SharedPreferences.Editor editor_loginuser = settings_loginuser
                                                   .edit();

                                           editor_loginuser.putString("loginuser", "false");



                                           // Save the changes in SharedPreferences
                                           editor_loginuser.commit();

                                           Intent lg = new Intent(LoginPinCode_forgode_confrime.this, Login.class);

                                           startActivity(lg);
                                           dialog.dismiss();

                                       }
                                   }).show();
                       }
                   });


               }

           }

           // when the data are not transferred to web service
           @Override
           public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
               // Closes the spinner; check_ needs no reset here, as it was set back before this
               // request was sent.
               mDialog.dismiss();
               Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
           }

       });
   }
}
