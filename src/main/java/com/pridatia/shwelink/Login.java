/*
 * Takes a username and password, posts them with a device description as JSON to the sign-in
 * endpoint, and on a positive answer moves on to choosing a new passcode. onCreate builds the
 * device string, wires the button and prepares one loading dialog that the request shows and both
 * callbacks dismiss. A positive answer is saved as raw JSON, parsed into
 * File_Confix_Data.data_list_TechnicialSignin with select set to 0, and LoginPinCode_forgode is
 * started. A negative answer shows its result_desc in a warning dialog instead.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.api.Api_Data_TechnicialSignin;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private EditText edit_username, edit_password;
    private SimpleArcDialog mDialog;
    /**
     * Filled once in onCreate and sent as user_agent_string with every sign-in attempt.
     */
    private String mDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Manufacturer and model are joined with no separator, and the other parts follow labelled
        // fields, all in one string.
        mDeviceName = Build.MANUFACTURER
                + Build.MODEL + "  Device: "
                + Build.DEVICE + "  Board: "
                + Build.BOARD
                + "  Brand: " + Build.BRAND + " Serial: "
                + Build.SERIAL;

        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_password = (EditText) findViewById(R.id.edit_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);

        // One dialog is reused for every attempt: shown before the request and dismissed in
        // onSuccess or onFailure.
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(configuration);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = edit_username.getText().toString();
                String password = edit_password.getText().toString();
                // Both fields are checked separately, so an empty username and an empty password
                // get their error marks at the same time.
                if (username.isEmpty()) {
                    edit_username.setError("Enter username");
                }
                if (password.isEmpty()) {
                    edit_password.setError("Enter password");
                }
                // The request is only sent when both fields have text, so one tap with an empty
                // field never reaches the network.
                if (!username.isEmpty() && !password.isEmpty()) {
                    mDialog.show();
                    Load_data_TechnicialSignin(username, password);
                }
            }
        });
    }

    /**
     * Sends the sign-in request: fixed app credentials travel in headers, the user's entries and
     * device details in a JSON body, and the answer is handled by the callbacks below.
     */
    private void Load_data_TechnicialSignin(String username, String password) {
        // The endpoint name is appended directly, so the url_Api resource must already end with
        // its path separator.
        String URL_ = getString(R.string.url_Api) + "TechnicialSignin";

        // 80 and 443 are the plain HTTP and HTTPS ports, and the timeout is 120000 ms, that is two
        // minutes.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        // The function header repeats the endpoint name that ends the URL.
        client.addHeader("function", "TechnicialSignin");

        Map<String, String> data_ = new HashMap<>();
        data_.put("username", username);
        data_.put("password", password);
        data_.put("user_agent", "Android");
        data_.put("user_agent_string", mDeviceName);
        // The map becomes a JSON object with four string keys, and the order of the keys does not
        // matter.
        JSONObject jsonObject = new JSONObject(data_);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The JSON text is posted with an explicit application/json content type.
        client.post(getApplicationContext(), URL_, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    // The body bytes are decoded as UTF-8 before they are logged and parsed.
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PSI_Debug.out("TechnicialSignin " + response);
                // Dismissed before parsing, so the dialog closes whichever branch follows.
                mDialog.dismiss();

                final Api_Data_TechnicialSignin signin = new Gson().fromJson(response, Api_Data_TechnicialSignin.class);
                // The status flag alone chooses between moving on and showing the warning.
                if (signin.isStatus()) {
                    // Save data to Preferences; SplashScreenActivity restores it
                    SharedPreferences.Editor editor_TechnicialSignin = getSharedPreferences(
                            "DATATechnicialSignin", Context.MODE_PRIVATE).edit();
                    editor_TechnicialSignin.putString("TechnicialSignin", response);
                    editor_TechnicialSignin.commit();

                    File_Confix_Data.data_list_TechnicialSignin = signin;
                    // Login sets select to 0 and MainActivity sets it to 1 before its passcode
                    // screen, so the value tells the later screens which route led there.
                    File_Confix_Data.select = 0;
                    // Login is not finished, so it stays below the passcode screens on the back
                    // stack.
                    startActivity(new Intent(Login.this, LoginPinCode_forgode.class));
                } else {
                    // The server's result_desc is used both as the title and as the body of the
                    // warning.
                    new PromptDialog(Login.this)
                            .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                            .setAnimationEnable(true)
                            .setTitleText(signin.getResult_desc())
                            .setContentText(signin.getResult_desc())
                            .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network error or a non-2xx status only the loading dialog closes, and the
                // fields keep their text so the user can tap again.
                mDialog.dismiss();
            }
        });
    }
}
