/*
 * Exercises MainActivity under Robolectric: openMain signs in, writes the start tab into the
 * shared File_Confix_Data.selectTabAtPosition and launches, and shown reads whatever fragment
 * fills R.id.container. rowsShown waits for the fragment's swipelist adapter to reach an expected
 * count, so tests wait on the server's answer rather than on a fixed idle. Tests cover tab clicks,
 * menu items that start other activities, and push delivery through OneSignal.deliverPush, both as
 * received (toast, jobtype, list reload) and as opened (launcher start). Static File_Confix_Data
 * fields are shared between test and app, so tests set the ones they check before acting.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and menu, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * TABS and FRAGMENTS are parallel arrays: clicking TABS[i] must show FRAGMENTS[i] and leave i
     * in selectTabAtPosition, so reordering one without the other breaks the first test.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_startwork, R.id.tab_addjob, R.id.tab_history,
            R.id.tab_client, R.id.tab_postpaid};
    private static final Class<?>[] FRAGMENTS = {Activity_Home.class, ActivitySetJobStartWork.class,
            ActivityAddJob.class, JobGetJobHistorySummary.class, Activity_ClientAndIpStatus.class, Activity_Postpaid.class};

    /**
     * The tab index is written before launch because the activity opens on it: openMain(1) shows
     * ActivitySetJobStartWork, the TABS[1] fragment.
     */
    private static MainActivity openMain(int tab) throws Exception {
        signIn();
        File_Confix_Data.selectTabAtPosition = tab;
        return launch(MainActivity.class, new Intent());
    }

    /**
     * Looks up by container id, so after the looper runs it reflects the fragment that most
     * recently replaced the previous one.
     */
    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Rows of the shown fragment's list once the server's answer has filled it. */
    private static int rowsShown(MainActivity main, int rows) {
        // The view is re-read on every check because a tab switch replaces the fragment; a null
        // adapter means the answer has not arrived yet.
        idleUntil(() -> {
            ListView list = shown(main).getView().findViewById(R.id.swipelist);
            return list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return rows;
    }

    @Test
    public void mainScreenShowsAvailableJobsAndEachTabItsFragment() throws Exception {
        MainActivity main = openMain(0);
        // Three available jobs at start; the push test accepts job 1001 and expects two, so these
        // counts move together.
        rowsShown(main, 3);
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            // Idling the main looper lets work posted by the click, such as a fragment
            // transaction, run before shown() is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(FRAGMENTS[i], shown(main).getClass());
            // The click writes its own index back, e.g. 3 after the history tab.
            assertEquals(i, File_Confix_Data.selectTabAtPosition);
        }
    }

    @Test
    public void opensOnSelectedTabWithReceivedJobs() throws Exception {
        MainActivity main = openMain(1);
        assertEquals(ActivitySetJobStartWork.class, shown(main).getClass());
        rowsShown(main, 3);
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainActivity main = openMain(0);
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // start caused by the click just before it.
        shadowOf(main).clickMenuItem(R.id.action_notification);
        assertEquals(Activity_NotificationUser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals(Activity_Profile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Reset to 0 first so the later check proves the passcode entry sets 1 rather than reading
        // a value left by an earlier test.
        File_Confix_Data.select = 0;
        shadowOf(main).clickMenuItem(R.id.action_passcode);
        assertEquals(LoginPincode_Passcode.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, File_Confix_Data.select);
    }

    @Test
    public void pushShowsItsTextAndReloadsTheList() throws Exception {
        MainActivity main = openMain(0);
        rowsShown(main, 3);
        // Job 1001 is accepted meanwhile (as from another device): the push's reload drops it from the list
        post("SetJobReceived", new JSONObject().put("technicial_id", "7").put("job_id", "1001")
                .put("token", File_Confix_Data.getToken));
        // The false argument takes the received-push path; the last test passes true for an opened
        // push.
        com.onesignal.OneSignal.deliverPush("New job for you", new JSONObject().put("jobtype", "available"), false);
        idleUntil(() -> "New job for you".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("available", File_Confix_Data.jobtype);
        // Going from 3 to 2 rows shows the push made the list fetch again, since only the server
        // knows job 1001 was taken.
        rowsShown(main, 2);
    }

    @Test
    public void openedPushStartsTheLauncherAndDeviceTokenIsKept() throws Exception {
        // Idling first lets startup work run so the device token is stored before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("DEVICETOKEN", Context.MODE_PRIVATE)
                .getString("devicetoken", "");
        // Longer than 10 characters rules out the empty default; the same token must also sit in
        // File_Confix_Data.device_token.
        assertTrue(token.length() > 10);
        assertEquals(token, File_Confix_Data.device_token);
        com.onesignal.OneSignal.deliverPush("Job 1001 changed", new JSONObject().put("jobtype", "available"), true);
        // An opened push starts the activity from the application, not from an activity, so the
        // intent is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
