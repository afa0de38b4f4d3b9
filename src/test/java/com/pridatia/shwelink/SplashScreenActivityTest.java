/*
 * Checks which screen the splash activity opens, depending on stored shared preferences. With
 * nothing stored it opens Login. A saved sign-in JSON leads to LoginPincode and is loaded into
 * File_Confix_Data. A saved sign-in together with a "false" login flag leads to Login. Robolectric
 * gives each test a fresh application, so the preferences start empty.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * getNextStartedActivity gives null when setup() started nothing, and the callers would then
     * fail on getComponent().
     */
    private Intent start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesToLogin() {
        assertEquals(Login.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void savedSignInIsRestoredAndGoesToPasscode() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DATATechnicialSignin", Context.MODE_PRIVATE).edit()
                .putString("TechnicialSignin", "{\"status\":true,\"data\":{\"technicial_id\":\"7\",\"storage_token\":\"s\"}}")
                .commit();
        assertEquals(LoginPincode.class.getName(), start().getComponent().getClassName());
        // The static field keeps what the splash parsed, here technicial_id "7" from the JSON
        // written above.
        assertEquals("7", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
    }

    @Test
    public void signedOutStartGoesToLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DATATechnicialSignin", Context.MODE_PRIVATE).edit()
                .putString("TechnicialSignin", "{\"status\":true,\"data\":{\"technicial_id\":\"7\"}}").commit();
        // The "false" flag here outweighs the saved sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit()
                .putString("loginuser", "false").commit();
        assertEquals(Login.class.getName(), start().getComponent().getClassName());
    }
}
