/*
 * Shows the first of two passcode screens: a six-digit keypad whose full entry is stored in
 * File_Confix_Data.PASSCODE, after which LoginPinCode_forgode_confrime is started.
 */
package com.pridatia.shwelink;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.arjsna.passcodeview.PassCodeView;

public class LoginPinCode_forgode extends AppCompatActivity {
    private PassCodeView passCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_fragment_main_1);
        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        TextView promptView = (TextView) findViewById(R.id.promptview);
        promptView.setText("ENTER NEW PASSCODE");
        // A single font is loaded from assets and used for both the keypad and the prompt.
        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Kanit-Regular.ttf");

        passCodeView.setTypeFace(face);
        // Must stay equal to the length checked in the listener, or the screen never moves on.
        passCodeView.setDigitLength(6);
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black_b));
        promptView.setTypeface(face);

        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // The listener runs on every change, and nothing happens until exactly six digits
                // are entered; with five digits, for example, the screen waits.
                if (text.length() == 6) {
                    // The confirm screen compares its entry with this one
                    File_Confix_Data.PASSCODE = text;
                    startActivity(new Intent(LoginPinCode_forgode.this, LoginPinCode_forgode_confrime.class));
                }
            }
        });
    }
}
