/*
 * Sets up process-wide services before any activity runs. Multidex is installed in
 * attachBaseContext; onCreate then logs signing-certificate hashes, configures the Prefs library,
 * stores a static application context and starts OneSignal push. The OneSignal id callback saves
 * the user id both in the DEVICETOKEN preferences and in File_Confix_Data.device_token. Received
 * notifications copy their jobtype and send local broadcasts, and opened notifications that carry
 * extra data bring SplashScreenActivity forward. getContext returns null until onCreate has run.
 */
package com.pridatia.shwelink;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.pixplicity.easyprefs.library.Prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class CMApplication extends Application {

     /**
      * Set in onCreate to the launch time, formatted as day name, day, month name, year and
      * 24-hour time with wide spacing between groups.
      */
     String dateS;
     DateFormat df;
    private static Context context;
    String ViewTypeNotification = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes held in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * For each signing signature of the named package, computes a SHA-1 digest and logs it
     * Base64-encoded. Both exceptions are swallowed, so an unknown package or algorithm simply
     * logs nothing.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.pridatia.chaang", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                PSI_Debug.out("SHA " + md.toString());
                PSI_Debug.out("KeyHash" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        printHashKey();
        df = new SimpleDateFormat("EEE  d MMM yyyy   HH:mm");
        dateS = df.format(Calendar.getInstance().getTime());
        // Prefs uses the package name as its file name and is set to use the default shared
        // preferences.
        new Prefs.Builder().setContext(this).setMode(Context.MODE_PRIVATE).setPrefsName(getPackageName()).setUseDefaultSharedPreference(true).build();
        context = getApplicationContext();
        //--------For Onsignal---------
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
        // Receives the OneSignal user id, which is stored as the device token.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String user, String registrationId) {
                Log.d("debug", "User:" + user);
                SharedPreferences sharedPreferences = getSharedPreferences("DEVICETOKEN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("devicetoken", user);
                // commit writes synchronously, so the preference is saved before the static field
                // is updated.
                editor.commit();
                File_Confix_Data.device_token = user;
                PSI_Debug.out("debug userId " + user);
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                }
            }
        });
        // OneSignal displays nothing while the app is in focus (None), but the received handler
        // still runs.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        // jobtype is overwritten only when the payload provides one. The
                        // "filter_string" broadcast is sent only when extra data exists, while the
                        // RECEIVED_NEW_MESSAGE broadcast carrying the body is sent for every
                        // notification.
                        JSONObject data = notification.payload.additionalData;
                        if (data != null) {
                            String jobtype = data.optString("jobtype", null);
                            if (jobtype != null) {
                                File_Confix_Data.jobtype = jobtype;
                            }
                            Intent intent = new Intent("filter_string");
                            intent.putExtra("key", "My Data");
                            // Relies on the static context assigned earlier in onCreate.
                            LocalBroadcastManager.getInstance(CMApplication.getContext()).sendBroadcast(intent);
                        }
                        Intent intentx = new Intent(CMPrefKeys.RECEIVED_NEW_MESSAGE);
                        intentx.putExtra(CMPrefKeys.RECEIVED_MESSAGE, notification.payload.body);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentx);
                    }
                })
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        //-------Check additionalData only
                        String launchUrl = result.notification.payload.launchURL;
                        OSNotificationAction.ActionType actionType = result.action.type;

                        // Only notifications with extra data open the app. NEW_TASK is required
                        // because the start comes from the application context, and
                        // REORDER_TO_FRONT brings an existing splash instance forward instead of
                        // stacking another.
                        if (result.notification.payload.additionalData != null) {
                            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                    }
                })
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();
    }
}
