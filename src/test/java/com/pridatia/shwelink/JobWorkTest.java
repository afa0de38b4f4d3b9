/*
 * Exercises the technician's job flow against the stub API: available jobs on tab 0 (accept,
 * decline with a reason, detail with map), my jobs on tab 1 and the screen each job status leads
 * to. It also covers starting work, the two-photo upload and finishing with a signature. Outcomes
 * are checked both on screen and by posting straight to the server with who(), which carries
 * technician 7 and the current token. failOnly moves the stub to port 8766 behind a local
 * pass-through that fails one named function with HTTP 503. That lets a test fail one step of a
 * multi-request flow, and stopProxy closes the pass-through after each test.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.maps.SupportMapFragment;
import com.pridatia.shwelink.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Available jobs, job details, my jobs, start work, job photos, finishing with a signature. */
@RunWith(RobolectricTestRunner.class)
public class JobWorkTest extends AppTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn();
    }

    private static MainActivity main(int tab) {
        // The screen reads this shared field while it is set up, so the tab must be stored first.
        File_Confix_Data.selectTabAtPosition = tab;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tab's list once loaded with the given number of rows. */
    private static ListView list(Activity main, int rows) {
        ListView list = main.findViewById(R.id.swipelist);
        // Waits for exactly rows entries, so a list that is still longer or shorter keeps the wait
        // going.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // A fresh view for each call, so two calls give two separate views with the adapter's
        // listeners attached.
        return list.getAdapter().getView(position, null, list);
    }

    private static JSONObject who() throws Exception {
        // A new object for each call, so callers can add job-specific fields freely.
        return new JSONObject().put("technicial_id", "7").put("token", File_Confix_Data.getToken);
    }

    private static String status(int jobId) throws Exception {
        // Reads the live status from the server, independent of what any screen shows.
        return new JSONObject(post("GetTechnicialJobDetail", who().put("job_id", jobId)))
                .getJSONObject("jobDetail").getString("job_status");
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper lets the button handler, and anything it posts, run before the
        // test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the row of my jobs (tab 1) that holds the job, as the technician does. */
    private static Intent openMyJob(String jobNumber, int rows) {
        // Opens my jobs, taps the job's start button and returns the intent it started, which
        // tells which screen the job's status leads to.
        MainActivity main = main(1);
        startMyJob(list(main, rows), jobNumber);
        return nextStarted(main);
    }

    /** Taps the start button of the listed job. */
    private static void startMyJob(ListView list, String jobNumber) {
        // Finds the row by the number in text2; an unlisted job fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.text2)).getText().toString().equals(jobNumber)) {
                row.findViewById(R.id.job_s).performClick();
                return;
            }
        }
        throw new AssertionError(jobNumber + " not listed");
    }

    /** Waits until the loading dialog is gone and the given number of toasts has been shown. */
    private static void loadingEnds(Dialog loading, int toasts) {
        // The toast count is a running total for the test, so successive steps pass 1, 2, 3 and so
        // on.
        idleUntil(() -> !loading.isShowing() && ShadowToast.shownToastCount() == toasts);
    }

    private HttpServer proxy;
    /**
     * Volatile because the pass-through's handler reads these on the HttpServer's thread while the
     * test sets and reads them on its own.
     */
    private volatile String failing;
    private volatile long delay;
    /**
     * Set once the failing function has arrived, so a test can tell the request is held in its
     * delay.
     */
    private volatile boolean failingAsked;

    /**
     * Puts a pass-through before a fresh API replacement (and signs in again): it answers the failing
     * function with HTTP 503 after the delay, one request at a time, and passes the others on.
     */
    private void failOnly(String function, long delayMillis) throws Exception {
        // Later calls only retarget the function and delay: the pass-through, once made, stays and
        // is reused until the test ends.
        failing = function;
        delay = delayMillis;
        if (proxy != null) return;
        server.stop();
        // The stub moves to 8766 so that the pass-through can take the app's configured API port;
        // the app keeps its URL and now reaches the pass-through.
        server = ApiServer.start(8766);
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_Api)).getPort();
        // Bound to loopback only; a backlog of 0 means the system default.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        proxy.createContext("/", ex -> {
            int code = 503;
            byte[] answer = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            // Requests are told apart by their "function" header; a match never reaches the stub
            // and is answered 503 after the delay.
            if (failing.equals(ex.getRequestHeaders().getFirst("function"))) {
                failingAsked = true;
                try { Thread.sleep(delay); } catch (InterruptedException e) { throw new RuntimeException(e); }
            } else {
                // Any other request is forwarded as a POST with the same path, the five headers
                // the app sends and the body as it came.
                HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8766" + ex.getRequestURI()).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                for (String h : new String[]{"username", "password", "secretkey", "function", "Content-Type"}) {
                    con.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                }
                con.getOutputStream().write(ex.getRequestBody().readAllBytes());
                code = con.getResponseCode();
                answer = con.getInputStream().readAllBytes();
            }
            // The content length is the exact byte count of the answer, whether it was forwarded
            // or failed.
            ex.sendResponseHeaders(code, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        proxy.start();
        // The fresh stub starts from its seed, so the session is made again.
        signIn();
    }

    @After
    public void stopProxy() {
        // A delay of 0 stops the pass-through at once instead of waiting for exchanges in
        // progress.
        if (proxy != null) proxy.stop(0);
    }

    @Test
    public void availableJobsShowDatesAndAcceptMovesJobToReceived() throws Exception {
        // The first available job is read from the server, so the expected number, date and
        // contact come from the seed rather than from fixed values.
        JSONObject first = new JSONObject(post("GetTechnicialJobList", who().put("status", "available")))
                .getJSONArray("jobList").getJSONObject(0);
        MainActivity main = main(0);
        ListView list = list(main, 3);
        View row = row(list, 0);
        assertEquals(first.getString("job_number"), ((TextView) row.findViewById(R.id.text2)).getText().toString());
        // The server's dd/MM/yyyy HH:mm creation time is expected in long English form on a
        // 12-hour clock; hour 14 becomes 02 followed by PM.
        String shown = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"))
                .format(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(first.getString("job_created")));
        assertEquals(shown, ((TextView) row.findViewById(R.id.text3)).getText().toString());

        // text5 starts a dial intent for the customer's phone, and text6 starts navigation to the
        // customer's coordinates.
        row.findViewById(R.id.text5).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + first.getString("customer_telephone"), dial.getData().toString());
        row.findViewById(R.id.text6).performClick();
        assertEquals("google.navigation:q=" + first.getString("customer_latitude") + "," + first.getString("customer_longitude"),
                shadowOf(main).getNextStartedActivity().getData().toString());

        row.findViewById(R.id.text7).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.get_job), shadowOf(confirm).getMessage().toString());
        // Accepting reopens the main screen on tab 1, where the received list grows from 3 to 4
        // and holds the job.
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, File_Confix_Data.selectTabAtPosition);

        ListView received = list(launch(MainActivity.class, next), 4);
        boolean listed = false;
        for (int i = 0; i < 4; i++) {
            listed |= ((TextView) row(received, i).findViewById(R.id.text2)).getText().toString().equals(first.getString("job_number"));
        }
        assertTrue(listed);
        assertEquals("received", status(first.getInt("job_id")));
    }

    @Test
    public void declineNeedsReasonAndThenRemovesJob() throws Exception {
        MainActivity main = main(0);
        ListView list = list(main, 3);
        row(list, 0).findViewById(R.id.text7).performClick();
        // Pressing the negative button on the accept prompt leads to a dialog asking for a reason.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        // An empty reason is refused with a toast and a new reason dialog replaces the old one, so
        // the latest dialog is fetched again.
        click(reason, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter the reason.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != reason && again.isShowing());

        ((EditText) again.findViewById(R.id.userInputDialog)).setText("Too far away");
        click(again, DialogInterface.BUTTON_POSITIVE);
        // The list drops from 3 to 2 on screen, and the server lists 2 available jobs too.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, new JSONObject(post("GetTechnicialJobList", who().put("status", "available"))).getJSONArray("jobList").length());
    }

    @Test
    public void availableJobsEndLoadingAndSayNoInternetWhenServerFails() throws Exception {
        MainActivity main = main(0);
        ListView list = list(main, 3);
        serverDown(false);
        // With the server down, the detail tap, the accept and the decline each must close the
        // loading dialog and add one toast: 1, 2, then 3.
        row(list, 0).findViewById(R.id.text8).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        loadingEnds(loading, 1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.text7).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        loadingEnds(loading, 2);

        row(list, 0).findViewById(R.id.text7).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.userInputDialog)).setText("Too far away");
        click(reason, DialogInterface.BUTTON_POSITIVE);
        loadingEnds(loading, 3);

        // A fresh tab 0 load makes the fourth toast and must also stop its spinner.
        SwipeRefreshLayout spinner = main(0).findViewById(R.id.swiperefreshlayout);
        idleUntil(() -> !spinner.isRefreshing() && ShadowToast.shownToastCount() == 4);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jobDetailShowsJobWithOneMarkerAndAccepts() throws Exception {
        MainActivity main = main(0);
        View row = row(list(main, 3), 0);
        String number = ((TextView) row.findViewById(R.id.text2)).getText().toString();
        row.findViewById(R.id.text8).performClick();
        Activity_JobDetail detail = launch(Activity_JobDetail.class, nextStarted(main));

        assertEquals(number, ((TextView) detail.findViewById(R.id.text2)).getText().toString());
        // The contact is compared with the job detail the app stored in the shared
        // data_list_JobDetailData.
        assertEquals(File_Confix_Data.data_list_JobDetailData.getJobDetail().getCustomer_contact(),
                ((TextView) detail.findViewById(R.id.text4)).getText().toString());
        SupportMapFragment map = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.mapnavs);
        // The map shows exactly one marker, for the job.
        assertEquals(1, map.getMap().getMarkers().size());

        detail.findViewById(R.id.nextprocess).performClick();
        // Accepting from the detail screen returns to the main screen, and the server marks the
        // job received.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertEquals("received", status(Integer.parseInt(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id())));
    }

    @Test
    public void jobDetailDeclineWithReasonSendsCancel() throws Exception {
        MainActivity main = main(0);
        row(list(main, 3), 0).findViewById(R.id.text8).performClick();
        Activity_JobDetail detail = launch(Activity_JobDetail.class, nextStarted(main));
        detail.findViewById(R.id.nextprocess).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.userInputDialog)).setText("No cable left");
        click(reason, DialogInterface.BUTTON_POSITIVE);
        // The server is polled because the cancel request finishes in the background; available
        // jobs must drop to 2.
        idleUntil(() -> {
            try {
                return new JSONObject(post("GetTechnicialJobList", who().put("status", "available"))).getJSONArray("jobList").length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void myJobsShowCountAndStatusIconsAndOpenByStatus() {
        MainActivity main = main(1);
        ListView list = list(main, 3);
        // total_job shows the count of my jobs, here 3.
        assertEquals("3", ((TextView) main.findViewById(R.id.total_job)).getText().toString());
        int[] icons = new int[3];
        for (int i = 0; i < 3; i++) {
            String number = ((TextView) row(list, i).findViewById(R.id.text2)).getText().toString();
            int icon = shadowOf(((ImageView) row(list, i).findViewById(R.id.image_job_work)).getDrawable()).getCreatedFromResId();
            // substring(3) drops "JB-", and subtracting 1004 maps JB-1004, JB-1005 and JB-1006 to
            // 0, 1 and 2, so the icons are checked by job rather than by row order.
            icons[Integer.parseInt(number.substring(3)) - 1004] = icon;
        }
        assertEquals(R.drawable.go_to_destination_status_02, icons[0]);
        assertEquals(R.drawable.working_status_03, icons[1]);
        assertEquals(R.drawable.take_photo_status_04, icons[2]);

        // Each status opens its own screen: confirm start, photos or signature.
        assertEquals(JobDetailConfrim.class.getName(), openMyJob("JB-1004", 3).getComponent().getClassName());
        assertEquals(JobDetailImage.class.getName(), openMyJob("JB-1005", 3).getComponent().getClassName());
        assertEquals(JobDetailConfrimSignaturepad.class.getName(), openMyJob("JB-1006", 3).getComponent().getClassName());
    }

    @Test
    public void myJobsListFailureStopsSpinnerAndLateAnswerSparesLeftScreen() throws Exception {
        serverDown(true);
        SwipeRefreshLayout spinner = main(1).findViewById(R.id.swiperefreshlayout);
        // The first failing load must stop the spinner and show one toast.
        idleUntil(() -> !spinner.isRefreshing() && ShadowToast.shownToastCount() == 1);

        // The list request is now held 1 s and failed; a main screen that is built and destroyed
        // meanwhile must add no toast, so the total ends at 2.
        failOnly("GetTechnicialJobList", 1000);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        SwipeRefreshLayout again = main(1).findViewById(R.id.swiperefreshlayout);
        idleUntil(() -> !again.isRefreshing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void myJobsStartEndsLoadingWhenJobMovedOnOrDetailFails() throws Exception {
        ListView list = list(main(1), 3);
        // Job 1006 finished and, below, job 1004 cancelled on the server while the list still
        // shows them; starting either must close loading with no toast.
        post("SetJobSuccess", who().put("job_id", 1006).put("signature", "signed"));
        startMyJob(list, "JB-1006");
        Dialog loading = ShadowDialog.getLatestDialog();
        loadingEnds(loading, 0);

        post("SetJobCancel", who().put("job_id", 1004).put("reason", "Office took it back"));
        startMyJob(list, "JB-1004");
        loadingEnds(loading, 0);

        // With the server down, starting job 1005 closes loading with one toast.
        serverDown(false);
        startMyJob(list, "JB-1005");
        loadingEnds(loading, 1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myJobsStartEndsLoadingWhenImageTaskOrSummaryFails() throws Exception {
        // Only the image-task request fails for job 1005, and then, after retargeting, only the
        // summary request for job 1006; each adds one toast as loading ends.
        failOnly("GetJobImageTask", 0);
        ListView list = list(main(1), 3);
        startMyJob(list, "JB-1005");
        Dialog loading = ShadowDialog.getLatestDialog();
        loadingEnds(loading, 1);

        failOnly("GetJobSummaryPage", 0);
        startMyJob(list, "JB-1006");
        loadingEnds(loading, 2);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenOnMyJobsAsksForPasscode() {
        File_Confix_Data.getToken = "expired";
        MainActivity main = main(1);
        // Loading my jobs with an expired token must send the app to the passcode screen.
        assertEquals(LoginPincode.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void startWorkMakesReceivedJobWorking() throws Exception {
        JobDetailConfrim confirm = launch(JobDetailConfrim.class, openMyJob("JB-1004", 3));
        assertEquals("JB-1004", ((TextView) confirm.findViewById(R.id.text2)).getText().toString());
        // Starting work returns to tab 1 of the main screen, and the server moves job 1004 to
        // working.
        confirm.findViewById(R.id.nextprocess).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertEquals(1, File_Confix_Data.selectTabAtPosition);
        assertEquals("working", status(1004));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosNeedBothPicturesThenUploadAndReachSignature() throws Exception {
        // Reading pictures needs this permission; the two picture files are then prepared with
        // different sizes and formats.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File modem = cameraPicture("modem.jpg", 1024, 768, Bitmap.CompressFormat.JPEG);
        cameraPicture("after.png", 800, 600, Bitmap.CompressFormat.PNG);
        // The JPEG's size is taken before picking and checked again after, so picking must leave
        // the source file unchanged.
        long jpegBytes = modem.length();
        JobDetailImage screen = launch(JobDetailImage.class, openMyJob("JB-1005", 3));
        pick(screen, R.id.image_start1, "modem.jpg");
        assertEquals(jpegBytes, modem.length());
        // With only the modem slot filled, next is refused with the modem toast and no screen.
        screen.findViewById(R.id.nextprocess).performClick();
        assertEquals("Please  take  photo of router modem's number .", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        pick(screen, R.id.image_stop1, "after.png");
        screen.findViewById(R.id.nextprocess).performClick();
        JobDetailConfrimSignaturepad pad = launch(JobDetailConfrimSignaturepad.class, nextStarted(screen));
        // The summary lists both names in pick order, the server status becomes image_uploaded and
        // the job has two images.
        assertEquals("Pictures: modem.jpg, after.png", ((TextView) pad.findViewById(R.id.summary_images)).getText().toString());
        assertEquals("image_uploaded", status(1005));
        JSONArray images = new JSONObject(post("GetJobSummaryPage", who().put("job_id", 1005))).getJSONArray("imageTask");
        assertEquals(2, images.length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoUploadAnsweredWithErrorPageSaysNoInternet() throws Exception {
        JobDetailImage screen = workingJobWithTwoPictures();
        serverDown(false);
        // With the server down, pressing next closes loading with one toast and starts no screen.
        screen.findViewById(R.id.nextprocess).performClick();
        loadingEnds(ShadowDialog.getLatestDialog(), 1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoUploadsKeepLoadingUntilTheFailedSummarySaysNoInternet() throws Exception {
        // Only the summary request fails, after 2 s; loading must still show when that request
        // arrives, so finishing the uploads alone must not close it.
        failOnly("GetJobSummaryPage", 2000);
        JobDetailImage screen = workingJobWithTwoPictures();
        screen.findViewById(R.id.nextprocess).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> failingAsked);
        assertTrue(loading.isShowing());
        loadingEnds(loading, 1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the photo screen of the working job JB-1005 and picks a picture for both slots. */
    private static JobDetailImage workingJobWithTwoPictures() throws Exception {
        // Both slots get small 640 by 480 pictures, enough for the upload path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        cameraPicture("modem.jpg", 640, 480, Bitmap.CompressFormat.JPEG);
        cameraPicture("after.png", 640, 480, Bitmap.CompressFormat.PNG);
        JobDetailImage screen = launch(JobDetailImage.class, openMyJob("JB-1005", 3));
        pick(screen, R.id.image_start1, "modem.jpg");
        pick(screen, R.id.image_stop1, "after.png");
        return screen;
    }

    private static int finishedThisMonth() throws Exception {
        Calendar now = Calendar.getInstance();
        JSONArray months = new JSONObject(post("GetJobHistorySummary", who().put("year", now.get(Calendar.YEAR))))
                .getJSONArray("historySummary");
        // Calendar.MONTH is zero-based, so it indexes the twelve-entry summary directly, with
        // January as entry 0.
        return months.getJSONObject(now.get(Calendar.MONTH)).getInt("total_job");
    }

    @Test
    public void signatureIsAskedForThenFinishesJobIntoHistory() throws Exception {
        int before = finishedThisMonth();
        JobDetailConfrimSignaturepad pad = launch(JobDetailConfrimSignaturepad.class, openMyJob("JB-1006", 3));
        assertEquals("Job number: JB-1006", ((TextView) pad.findViewById(R.id.summary_job_number)).getText().toString());
        // The summary already lists before_1006.png from the seed.
        assertTrue(((TextView) pad.findViewById(R.id.summary_images)).getText().toString().contains("before_1006.png"));

        pad.findViewById(R.id.signature_confirm).performClick();
        // Confirming an empty pad is refused with a toast and no screen.
        assertEquals("Please sign.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pad).getNextStartedActivity());

        SignaturePad signature = pad.findViewById(R.id.signature_pad);
        // One stroke sharing down time t: down at (20,20), five moves 20 ms apart stepping 30 px
        // right and 10 px down to (170,70), then up at t + 120.
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) {
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 10, 0));
        }
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 70, 0));
        assertFalse(signature.isEmpty());
        pad.findViewById(R.id.signature_confirm).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(pad).getComponent().getClassName());
        // Finishing adds exactly one job to this month's history total.
        assertEquals(before + 1, finishedThisMonth());
    }
}
