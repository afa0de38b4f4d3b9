/*
 * Asks for the current six-digit passcode and checks it with the server through
 * CheckTechnicialLoginByPinCode. A complete entry shows one spinner created in onCreate and sends
 * the code with the sign-in data from File_Confix_Data. check_ keeps a second entry from sending
 * while a request is pending, and onStart re-enables it. An accepted code stores the returned
 * token in File_Confix_Data.getToken and opens LoginPinCode_forgode; a rejected code shows the
 * server's result_desc and then opens Login.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import in.arjsna.passcodeview.PassCodeView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPincode_Passcode extends AppCompatActivity {
    private PassCodeView passCodeView;
    /**
     * Single spinner shared by every attempt; it is shown on a complete entry and dismissed on
     * each outcome.
     */
    SimpleArcDialog mDialog;
    /**
     * True when no request is pending. It is cleared when an entry is sent and set back on
     * response, failure, offline and onStart.
     */
    boolean check_ = true;

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from LoginPinCode_forgode or Login re-enables entry, since this screen is not
        // finished when they open.
        check_ = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_activity_main_login);

        SharedPreferences settings_SetTechnicialPinCode = getSharedPreferences(
                "DATASetTechnicialPinCode", Context.MODE_PRIVATE);

        settings_SetTechnicialPinCode.getString("SetTechnicialPinCode", "");
        // Sets the shared tab index to 2; the confirm screen sets it to 0 on success.
        File_Confix_Data.selectTabAtPosition=2;
        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        TextView promptView = (TextView) findViewById(R.id.promptview);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kanit-Regular.ttf");
        // Six digits, matching the length test in bindEvents.
        passCodeView.setDigitLength(6);
        passCodeView.setBackgroundColor(Color.TRANSPARENT);
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black_b));


        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle("Load...");
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(this));
        // Replaces the default configuration set just above, so the spinner uses the two theme
        // colors.
        mDialog.setConfiguration(configuration);
        promptView.setTypeface(typeface);
        promptView.setText("CURRENT PASSCODE");
        bindEvents();
    }

    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Only a full six-digit entry is acted on, and only when no request is pending.
                if (text.length() == 6) {

                    if (check_) {
                        // Cleared before the spinner is shown, so repeated callbacks with six
                        // digits cannot send twice.
                        check_ = false;
                        mDialog.show();
                        if (isOnline()) {
                            Load_data_CheckTechnicialLoginByPinCode(text);

                        } else {
                            // Offline: the guard and the spinner are released at once, so the user
                            // can retry after the dialog.
                            check_ = true;
                            mDialog.dismiss();
                            buildDialog(LoginPincode_Passcode.this).show();

                        }

                    }


                }
            }
        });

    }

    /**
     * Sends technicial_id and storage_token from the sign-in data with the entered code; unlike
     * the confirm screen's check, it sends no user_agent fields.
     */
    private void Load_data_CheckTechnicialLoginByPinCode(String pin) {
        // The entered code is published to File_Confix_Data before the server has answered.
        File_Confix_Data.pincode = pin;

        String URL_ = getString(R.string.url_Api) + "CheckTechnicialLoginByPinCode";

        // Ports 80 and 443 are used for HTTP and HTTPS; the 120000 ms timeout set below is two
        // minutes.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.setURLEncodingEnabled(true);
        // set the total required time for the connection
        client.setTimeout(120000);
        // set the header of the web service
        client.addHeader("username", getString(R.string.username));
        // Credentials and the function name go in headers, read from string resources.
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "CheckTechnicialLoginByPinCode");
        // set the parameters of the web service
        Map<String, String> data_ = new HashMap<>();

        data_.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        data_.put("storage_token", File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token());
        data_.put("pincode", pin);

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


                // The body is decoded as UTF-8 and parsed by Gson into the shared check result.
                String response = null;
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = new Gson().fromJson(
                        response, Api_Data_CheckTechnicialLoginByPinCode.class);


                // The guard and the spinner are released before branching, so both outcomes leave
                // the screen ready for another entry.
                check_ = true;
                mDialog.dismiss();
                if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.isStatus()) {

                    // The accepted code's token is kept in File_Confix_Data.getToken before
                    // LoginPinCode_forgode opens.
                    File_Confix_Data.getToken = File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getToken();

                    Intent main = new Intent(LoginPincode_Passcode.this, LoginPinCode_forgode.class);
                    startActivity(main);

                } else {

                    // Rejected: error state plus a warning prompt whose title and content are both
                    // result_desc; OK opens Login without finishing this screen.
                    passCodeView.setError(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(LoginPincode_Passcode.this)
                                    .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                    .setAnimationEnable(true)
                                    .setTitleText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                    .setContentText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                    .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                        @Override
                                        public void onClick(PromptDialog dialog) {
                                            dialog.dismiss();
                                            Intent lg = new Intent(LoginPincode_Passcode.this, Login.class);

                                            startActivity(lg);

                                        }
                                    }).show();
                        }
                    });


                }

            }

            // when the data are not transferred to web service
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure releases the guard and the spinner and shows a toast; no response data
                // is stored.
                check_ = true;
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();
            }

        });
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network; true when it is connected or connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();

    }

    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ok only dismisses; the screen stays open with check_ already reset.
                dialog.dismiss();
            }
        });


        // The caller calls show() on the returned builder.
        return builder;
    }
}
