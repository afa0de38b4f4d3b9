/*
 * Walks the sign-in and passcode screens end to end and checks both the screens and what the
 * server holds. typePasscode presses keypad keys found by tag inside pass_code_view, typeSignIn
 * fills and submits a fresh Login form, and promptShown waits for a visible PromptDialog.
 * checkPasscode calls CheckTechnicialLoginByPinCode directly with the signed-in technician's id
 * and storage token, so tests can prove a passcode changed on the server. savedSignIn writes the
 * preferences the sign-in screens leave, so restartToPasscode can go Splash to LoginPincode to
 * LoginPincode_Ture as on a real restart.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, set a passcode, unlock, change the passcode; and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private static void typePasscode(Activity screen, String code) {
        // Each character selects the key whose tag equals it, so a code may contain only
        // characters that are key tags; every test types six digits, and retypeLastDigit relies on
        // the sixth press sending the check.
        for (char c : code.toCharArray()) {
            screen.findViewById(R.id.pass_code_view).findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /**
     * Values are typed as given, so empty strings reach the form's own validation.
     */
    private static Login typeSignIn(String username, String password) {
        Login login = launch(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static PromptDialog promptShown() {
        // Checks isShowing as well as type, because a dismissed PromptDialog can still be the
        // latest dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Needs data_list_TechnicialSignin filled by signIn or the sign-in screens; returns the raw
     * answer text for contains checks.
     */
    private static String checkPasscode(String pincode) throws Exception {
        return post("CheckTechnicialLoginByPinCode", new JSONObject()
                .put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id())
                .put("storage_token", File_Confix_Data.data_list_TechnicialSignin.getData().getStorage_token())
                .put("pincode", pincode));
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartSignsInSetsPasscodeAndOpensMainScreen() throws Exception {
        // setup() runs the whole lifecycle so the splash makes its routing choice; with nothing
        // saved it goes to Login.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        Login login = typeSignIn("tech01", "tech01pass");

        LoginPinCode_forgode first = launch(LoginPinCode_forgode.class, nextStarted(login));
        // The sign-in answer is saved as JSON, technician 7 included, before any passcode is set.
        assertTrue(prefs("DATATechnicialSignin").getString("TechnicialSignin", "").contains("\"technicial_id\":\"7\""));
        typePasscode(first, "246810");
        // The first screen only takes the code and passes on to confirmation; both entries must
        // match.
        LoginPinCode_forgode_confrime confirm = launch(LoginPinCode_forgode_confrime.class, nextStarted(first));
        typePasscode(confirm, "246810");

        assertEquals(MainActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        // loginuser "true" is what lets a later start route to the passcode screen, as savedSignIn
        // and restartToPasscode use.
        assertEquals("true", prefs("LOGINUSER").getString("loginuser", ""));
        assertEquals(prefs("DEVICETOKEN").getString("devicetoken", "?"), File_Confix_Data.device_token);
        // Asked at the server, proving the confirmed passcode was stored there and not only on the
        // device.
        assertTrue(checkPasscode("246810").contains("\"status\":true"));
    }

    @Test
    public void emptyFieldsGetTheirErrorsAndNothingIsSent() {
        Login login = typeSignIn("", "");
        assertEquals("Enter username", ((EditText) login.findViewById(R.id.edit_username)).getError().toString());
        assertEquals("Enter password", ((EditText) login.findViewById(R.id.edit_password)).getError().toString());
        // Idling gives any start posted by the click a chance to appear; none must.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedSignInShowsTheServersMessage() {
        Login login = typeSignIn("tech01", "wrong");
        assertEquals("Wrong username or password", promptShown().getTitleTextView().getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mismatchedConfirmationShowsPasscodeWrong() throws Exception {
        signIn();
        // PASSCODE holds the code the first screen would have taken; 111111 against 222222 typed
        // forces a mismatch.
        File_Confix_Data.PASSCODE = "111111";
        LoginPinCode_forgode_confrime confirm = launch(LoginPinCode_forgode_confrime.class, new Intent());
        typePasscode(confirm, "222222");
        assertEquals("PASSCODE WRONG", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // The server still holds 123456 from signIn, so nothing was sent.
        assertTrue(checkPasscode("123456").contains("\"status\":true"));
    }

    /** As the sign-in screens leave the device: saved sign-in and passcode answer, loginuser true. */
    private static void savedSignIn() throws Exception {
        signIn();
        // Gson writes the sign-in object in the JSON form the app reads back from
        // DATATechnicialSignin.
        prefs("DATATechnicialSignin").edit().putString("TechnicialSignin", new Gson().toJson(File_Confix_Data.data_list_TechnicialSignin)).commit();
        prefs("LOGINUSER").edit().putString("loginuser", "true").commit();
    }

    private static LoginPincode_Ture restartToPasscode() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each screen is launched from the intent the previous one started.
        LoginPincode pincode = launch(LoginPincode.class, shadowOf(splash).getNextStartedActivity());
        return launch(LoginPincode_Ture.class, shadowOf(pincode).getNextStartedActivity());
    }

    @Test
    public void restartUnlocksWithThePasscode() throws Exception {
        savedSignIn();
        // Clearing the in-memory sign-in proves unlock works from saved preferences alone.
        File_Confix_Data.data_list_TechnicialSignin = null;
        LoginPincode_Ture unlock = restartToPasscode();
        typePasscode(unlock, "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(unlock).getComponent().getClassName());
    }

    @Test
    public void wrongPasscodeShowsTheServersMessage() throws Exception {
        savedSignIn();
        LoginPincode_Ture unlock = restartToPasscode();
        typePasscode(unlock, "999999");
        PromptDialog prompt = promptShown();
        assertEquals("Wrong passcode", prompt.getTitleTextView().getText().toString());
        // Accepting the error returns to Login and sets loginuser to "false", so the next start
        // also goes to Login.
        prompt.getPositiveButton().performClick();
        assertEquals(Login.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", prefs("LOGINUSER").getString("loginuser", ""));
    }

    @Test
    public void passcodeChangeFromTheMainMenu() throws Exception {
        savedSignIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_passcode);
        LoginPincode_Passcode current = launch(LoginPincode_Passcode.class, shadowOf(main).getNextStartedActivity());
        typePasscode(current, "123456");
        // The right current passcode leads into the same two-step set flow as first sign-in.
        LoginPinCode_forgode first = launch(LoginPinCode_forgode.class, nextStarted(current));
        typePasscode(first, "654321");
        LoginPinCode_forgode_confrime confirm = launch(LoginPinCode_forgode_confrime.class, nextStarted(first));
        typePasscode(confirm, "654321");

        PromptDialog prompt = promptShown();
        assertEquals("Change passcode successfully.", prompt.getTitleTextView().getText().toString());
        prompt.getPositiveButton().performClick();
        // The main screen starts only after the success prompt is confirmed.
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(checkPasscode("654321").contains("\"status\":true"));
        // The old code is now refused, so the change replaced it.
        assertTrue(checkPasscode("123456").contains("Wrong passcode"));
    }

    /**
     * DEL removes the sixth digit so one more press completes the code again and re-sends it
     * without relaunching the screen.
     */
    private static void retypeLastDigit(Activity screen, String digit) {
        screen.findViewById(R.id.pass_code_view).findViewWithTag("DEL").performClick();
        typePasscode(screen, digit);
    }

    @Test
    public void failedPasscodeSettingClosesTheLoaderForAnotherTry() throws Exception {
        signIn();
        // Matching PASSCODE lets the confirmation pass and send the new code.
        File_Confix_Data.PASSCODE = "246810";
        LoginPinCode_forgode_confrime confirm = launch(LoginPinCode_forgode_confrime.class, new Intent());
        typePasscode(confirm, "246810");
        // The stand-in answers one request at a time: once it knows the new passcode, the app has its
        // SetTechnicialPinCode answer, and the main looper has not run it yet.
        long end = System.currentTimeMillis() + 15_000;
        // Polls every 10 ms; the 15-second deadline fails the test rather than letting it hang.
        while (!checkPasscode("246810").contains("\"status\":true")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        serverDown(false);
        // The app's work after that answer fails with the server down, and the loader must close
        // with "No internet".
        idleUntil(() -> "No internet".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());

        // Clearing toasts makes the next wait need a fresh "No internet" rather than the one
        // above.
        ShadowToast.reset();
        // Deleting and retyping 0 gives 246810 again, a second try against the server that is
        // still down.
        retypeLastDigit(confirm, "0");
        idleUntil(() -> "No internet".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(confirm.check_);
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void currentPasscodeOfflineOrFailedClosesTheLoaderForAnotherTry() throws Exception {
        signIn();
        LoginPincode_Passcode current = launch(LoginPincode_Passcode.class, new Intent());
        // The online network info is saved now so it can be restored after the offline attempt.
        ConnectivityManager cm = current.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network: the screen must not leave its loader showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        typePasscode(current, "123456");
        assertFalse(current.mDialog.isShowing());

        // Back online but with the server down, the request is sent, fails, and the loader must
        // close again.
        shadowOf(cm).setActiveNetworkInfo(online);
        serverDown(false);
        retypeLastDigit(current, "6");
        idleUntil(() -> "No internet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(current.mDialog.isShowing());
        assertTrue(current.check_);
    }
}
