/*
 * Shows a six-digit PIN pad and checks the entered PIN against the CheckTechnicialLoginByPinCode
 * web API. On creation it loads a saved JSON record from preferences into the static holder
 * File_Confix_Data and builds a loading dialog. Once six digits are typed and a network is
 * present, it posts the technician id, storage token, PIN and a device description. A true status
 * stores the returned token and opens MainActivity. A false status shows a warning whose OK clears
 * the saved login flag and opens Login. The flags check_ and intnent_ gate repeat requests and
 * repeat navigation, and onStart re-arms both.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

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

public class LoginPincode_Ture extends AppCompatActivity {
    private PassCodeView passCodeView;
    /**
     * Request gate: set false when a six-digit entry starts a check, and set true again after a
     * response, a failure, the offline path or onStart, so only one check runs at a time.
     */
    private boolean check_=true;
    /**
     * Sent as user_agent_string in the request body.
     */
    private String mDeviceName = "";
    private SimpleArcDialog mDialog;

    /**
     * Re-arms both gates each time the screen becomes visible again, so a new PIN can be checked
     * and MainActivity can be opened again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        check_=true;
        intnent_=true;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_activity_main_login);

        // Manufacturer and model are joined with no separator, followed by labelled device, board,
        // brand and serial fields, for example "AcmeX1  Device: d  Board: b  Brand: a Serial: s".
        mDeviceName = Build.MANUFACTURER
                + Build.MODEL + "  Device: "
                + Build.DEVICE + "  Board: "
                + Build.BOARD
                + "  Brand: " + Build.BRAND + " Serial: "
                + Build.SERIAL;

        // Reads the JSON string saved under SetTechnicialPinCode, or "" when the key is absent.
        SharedPreferences settings_SetTechnicialPinCode = getSharedPreferences("DATASetTechnicialPinCode", Context.MODE_PRIVATE);
        String dataSetTechnicialPinCode = settings_SetTechnicialPinCode.getString("SetTechnicialPinCode", "");

        // Resets the shared tab index to the first tab before this screen parses its data.
        File_Confix_Data.selectTabAtPosition = 0;
        File_Confix_Data.data_list_SetTechnicialPinCode = new Gson().fromJson(dataSetTechnicialPinCode, Api_Data_SetTechnicialPinCode.class);

        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        TextView promptView = (TextView) findViewById(R.id.promptview);

        // load fonts
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kanit-Regular.ttf");

        // set Length of passcode
        passCodeView.setDigitLength(6);
        // Set background color for the whole View
        passCodeView.setBackgroundColor(Color.TRANSPARENT);
        // Set drawable when the passcode view is empty
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        // Set drawable when the passcode view is filled
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        // Set the text color of the key in the keypad
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black_b));


        // Loading dialog that stays up while a request is in flight, coloured with the two primary
        // theme colours.
        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));

        ArcConfiguration configuration = new ArcConfiguration(this);
        int[] colors = new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)};
        configuration.setColors(colors);

        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.setConfiguration(configuration);

        // Set prompt text when the passcode view is first shown
        promptView.setText("ENTER PASSCODE");

        // Set prompt text font
        promptView.setTypeface(typeface);
        bindEvents();
    }

    // handle events
    private void bindEvents() {
        // callbacks when passcode is modified
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
              PSI_Debug.out(text);
                // Acts only on a full six-digit entry while no check is pending, so typing the
                // fifth digit or re-entering during a request does nothing.
                if (text.length() == 6 && check_)
                {
                    check_=false;
                    mDialog.show();
                    if (isOnline())
                    {
                        try {
                            // Reads the sign-in data held in File_Confix_Data, which the request
                            // also needs. Any exception here or while sending the request goes to
                            // the catch below.
                            PSI_Debug.out(File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
                            Load_data_CheckTechnicialLoginByPinCode(text);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            // CLEAR_TASK together with NEW_TASK starts Login in a fresh task and
                            // removes this screen from the back stack.
                            Intent intent=new Intent(LoginPincode_Ture.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }else
                    {
                        // Offline: no request is made, so the gate is re-armed right away and the
                        // user can retry after closing the dialog.
                        mDialog.dismiss();
                        check_=true;
                        buildDialog(LoginPincode_Ture.this).show();
                    }
                }
            }
        });


    }

    /**
     * Navigation gate, so that MainActivity is started at most once until onStart re-arms it.
     */
    boolean intnent_=true;
    private void Load_data_CheckTechnicialLoginByPinCode(final String pin_code)
    {
        // Saves the entered PIN into the shared static holder before the request is sent.
        File_Confix_Data.pincode=pin_code;
        // Endpoint is the base URL string resource with the function name appended.
        String url_Api = getString(R.string.url_Api)+"CheckTechnicialLoginByPinCode" ;
        Map<String, String> params = new HashMap<>();
        params.put("technicial_id",File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        params.put("storage_token",File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token());
        params.put("pincode",pin_code);
        params.put("user_agent","Android");
        params.put("user_agent_string",mDeviceName);


        // The map becomes the JSON body, for example
        // {"pincode":"123456","user_agent":"Android",...}. Key order follows the HashMap.
        JSONObject parameter = new JSONObject(params);
        StringEntity entity = null;
        try {
            // If encoding fails, entity stays null and the post is still attempted.
            entity = new StringEntity(parameter.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // false skips the SSL workaround, and 80 and 443 are the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // Timeout of 120000 ms, which is two minutes.
        client.setTimeout(120000);
        // Credentials from string resources are sent as headers, along with a function header that
        // matches the URL suffix.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "CheckTechnicialLoginByPinCode");

        client.post(getApplicationContext(), url_Api, entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String jsonString = null;
                        try {
                            // Decodes the response body as UTF-8. If that fails, jsonString stays
                            // null.
                            jsonString = new String(response, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        PSI_Debug.out("CUSTOMER" + jsonString);
                        // The parsed response is kept in the shared holder, and the warning dialog
                        // below reads it again.
                        File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = new Gson().fromJson(jsonString, Api_Data_CheckTechnicialLoginByPinCode.class);
                         // The gate is re-armed before branching, so a new PIN can be checked
                         // whatever the outcome.
                         check_=true;
                         mDialog.dismiss();
                         if (File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.isStatus())
                        {
                            // Keeps the returned token in File_Confix_Data.getToken.
                            File_Confix_Data.getToken =File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getToken();
                            if (intnent_)
                            {
                                intnent_=false;
                                Intent  myMainActivity = new Intent(LoginPincode_Ture.this, MainActivity.class);
                                startActivity(myMainActivity);
                            }
                        }
                        else
                        {
                            // Puts the passcode view into its error state for the rejected PIN.
                            passCodeView.setError(true);
                            // Builds and shows the warning dialog on the main thread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Both the title and the body show the server's result_desc.
                                    new PromptDialog(LoginPincode_Ture.this)
                                            .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                            .setAnimationEnable(true)
                                            .setTitleText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                            .setContentText(File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getResult_desc())
                                            .setPositiveListener(getString(R.string.showe_ok), new PromptDialog.OnPositiveListener() {
                                                @Override
                                                public void onClick(PromptDialog dialog) {
                                                    // commit() writes "false" to loginuser
                                                    // synchronously, before Login is started.
                                                    SharedPreferences.Editor editors = getSharedPreferences("LOGINUSER", MODE_PRIVATE).edit();
                                                    editors.putString("loginuser", "false");
                                                    editors.commit();
                                                    Intent  intent = new Intent(LoginPincode_Ture.this, Login.class);
                                                    startActivity(intent);                                              dialog.dismiss();
                                                }
                                            }).show();
                                }
                            });


                        }

                    }
                    // Re-arms the gate and hides the loading dialog. No message is shown, so the
                    // user just enters the PIN again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when the request fails; allow another attempt
                        check_=true;
                        mDialog.dismiss();
                    }
                });
    }

    /**
     * True when an active network exists and is connected or still connecting, so a connection
     * that is still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns an unshown builder, and the caller calls show(). The Ok button only dismisses the
     * dialog, so the PIN screen stays open for another try.
     */
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        return builder;
    }

}
