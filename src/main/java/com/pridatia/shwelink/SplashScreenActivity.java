/*
 * Picks the first real screen at launch and then finishes itself. Without a saved sign-in answer,
 * or after a sign-out, it opens Login. Otherwise it parses the saved answer into
 * File_Confix_Data.data_list_TechnicialSignin and opens LoginPincode.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.pridatia.shwelink.api.Api_Data_TechnicialSignin;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the sign-in answer that Login saved
        SharedPreferences settings_TechnicialSignin = getSharedPreferences(
                "DATATechnicialSignin", Context.MODE_PRIVATE);
        // An empty default stands for "never signed in", so a missing key leads the same way as a
        // cleared one.
        String TechnicialSignin = settings_TechnicialSignin.getString("TechnicialSignin", "");
        PSI_Debug.out("TechnicialSignin " + TechnicialSignin);

        // A sign-out (LOGINUSER's "loginuser" set to "false") starts at Login, as a first start does
        String loginuser = getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).getString("loginuser", "");

        // Only the exact text "false" counts as signed out; a missing key gives "" and does not.
        if (TechnicialSignin.isEmpty() || loginuser.equals("false")) {
            startActivity(new Intent(SplashScreenActivity.this, Login.class));
        } else {
            // The answer must be restored here because the passcode screen is reached without
            // going through Login.
            File_Confix_Data.data_list_TechnicialSignin = new Gson().fromJson(
                    TechnicialSignin, Api_Data_TechnicialSignin.class);
            startActivity(new Intent(SplashScreenActivity.this, LoginPincode.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }
}
