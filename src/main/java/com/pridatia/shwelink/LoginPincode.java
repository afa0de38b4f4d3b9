/*
 * Routes by the saved LOGINUSER flag. When it is "true", the saved SetTechnicialPinCode response
 * is reloaded into File_Confix_Data and LoginPincode_Ture opens; any other value opens
 * LoginPinCode_forgode.
 */
package com.pridatia.shwelink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.pridatia.shwelink.api.Api_Data_SetTechnicialPinCode;

public class LoginPincode extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_activity_main);
        SharedPreferences settings_LOGINUSER = getSharedPreferences(
                "LOGINUSER", Context.MODE_PRIVATE);
        // Empty when never saved, which takes the LoginPinCode_forgode branch.
        String loginuser =settings_LOGINUSER.getString("loginuser","");
        PSI_Debug.out("loginuser "+loginuser);
       if (loginuser.equals("true")){

           // Get the saved pincode response
           SharedPreferences settings_SetTechnicialPinCode = getSharedPreferences(
                   "DATASetTechnicialPinCode", Context.MODE_PRIVATE);

           String SetTechnicialPinCode = settings_SetTechnicialPinCode
                   .getString("SetTechnicialPinCode", "");

           File_Confix_Data.selectTabAtPosition=0;
           // Rebuilds the response the confirm screen saved, so its token is available without a
           // new request.
           File_Confix_Data.data_list_SetTechnicialPinCode = new Gson().fromJson(
                   SetTechnicialPinCode,
                   Api_Data_SetTechnicialPinCode.class);

           // finish() is called first so this screen leaves no entry in the back stack;
           // startActivity still works after it.
           finish();
           PSI_Debug.out("true 1"+loginuser);
           startActivity(new Intent(LoginPincode.this, LoginPincode_Ture.class));

       }else{

           finish();
           startActivity(new Intent(LoginPincode.this, LoginPinCode_forgode.class));
       }
    }
}
