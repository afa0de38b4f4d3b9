/*
 * Drives the add-job screens end to end under Robolectric, against the local API replacement that
 * AppTestBase starts on url_Api's port before each test. Screens hand data to each other through
 * static File_Confix_Data fields, so tests either walk the real screens or seed those fields
 * (keepCustomer, a hand-made jobDetail) to start mid-flow. holdAt pauses the app's background
 * request thread at a chosen debug print, so a test can change the server between two requests.
 * Teardown undoes every global change: Glide, System.out, held threads and the extra server.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a job (type and skill, customer and place, details, photos, signature). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class AddJobTest extends AppTestBase {


    /**
     * JUnit runs the base class's startServer first, so signIn can already post to the
     * replacement.
     */
    @Before
    public void setUp() throws Exception {
        signIn();
        // Static flags survive between tests in one run, so they are reset here rather than
        // trusted.
        File_Confix_Data.check_add_data = false;
        File_Confix_Data.customer_telephone = "";
    }

    /**
     * The untouched System.out, kept so holdAt can wrap it and teardown can put it back.
     */
    private final PrintStream console = System.out;
    /**
     * Every release latch handed out by holdAt, so teardown can free an app thread still parked in
     * println when a test fails early.
     */
    private final List<CountDownLatch> holds = new ArrayList<>();
    /**
     * A server this class opens itself on the API port, set only by the fewer-types test.
     */
    private HttpServer answers;

    @After
    public void resetGlide() throws Exception {
        // Glide keeps a process-wide instance and tearDown is not public, so it is called by
        // reflection to give the next test a new instance.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        System.setOut(console);
        // Held threads are released before the server stops, so they do not stay blocked for their
        // full 15 seconds.
        holds.forEach(CountDownLatch::countDown);
        if (answers != null) answers.stop(0);
    }

    @Test
    public void typeAndSkill_tabShowsTypesAndSkillPictures_skillOpensCustomerScreen() {
        // The tab index is read when MainActivity is created, so it must be set before building
        // it.
        File_Confix_Data.selectTabAtPosition = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout types = main.findViewById(R.id.id_gallery);
        // Types arrive through a network callback on the main looper, so the looper is idled until
        // rows exist.
        idleUntil(() -> types.getChildCount() > 0);
        assertEquals(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().size(), types.getChildCount());
        Button second = types.getChildAt(1).findViewById(R.id.install);
        assertEquals(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(1).getName(), second.getText().toString());
        second.performClick();
        GridView grid = main.findViewById(R.id.gridview);
        List<?> skills = File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(1).getTechnicial_skill();
        // Waits for every skill cell and also for the first picture to be Glide's own drawable,
        // not its placeholder.
        idleUntil(() -> grid.getChildCount() == skills.size()
                && fromServer(((ImageView) grid.getChildAt(0).findViewById(R.id.screen_shot)).getDrawable()));
        View first = grid.getChildAt(0);
        assertEquals(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(1).getTechnicial_skill().get(0).getTechnicial_skill_name(),
                ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAddJobDetail.class.getName(), next.getComponent().getClassName());
        // The tapped skill's id is what later screens send with the new job.
        assertEquals(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(1).getTechnicial_skill().get(0).getTechnicial_skill_id(),
                File_Confix_Data.technicial_skill_id);
    }

    @Test
    public void typeAndSkill_returnToFewerTypes_showsThemWithoutASkillGrid() throws Exception {
        File_Confix_Data.selectTabAtPosition = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout types = controller.get().findViewById(R.id.id_gallery);
        // Needs at least two rows, so that index 1 exists.
        idleUntil(() -> types.getChildCount() > 1);
        types.getChildAt(1).findViewById(R.id.install).performClick();
        // Fetches the real types answer and keeps only its first entry: with three types, the loop
        // removes index 1 twice.
        JSONObject answer = new JSONObject(post("GetAddJobTechnicialType", new JSONObject().put("technicial_id", "7")
                .put("token", File_Confix_Data.getToken)));
        while (answer.getJSONArray("tecnicialType").length() > 1) answer.getJSONArray("tecnicialType").remove(1);
        // Stops the replacement without opening a 503 server, which frees the port for the
        // trimmed-answer server below.
        serverDown(true);
        answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_Api)).getPort()), 0);
        // Every path gets the same one-type answer, whatever function is asked for.
        answers.createContext("/", ex -> {
            byte[] page = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        answers.start();
        // Cycles the screen through onRestart, where the test expects the types to be loaded again
        // from the new server.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> types.getChildCount() == 1);
        // With one type shown and none tapped since the reload, the skill grid's adapter must hold
        // nothing.
        assertEquals(0, ((GridView) controller.get().findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void customer_placeTappedOnMapAndPhone_goOnToDetail() {
        ActivityController<ActivityAddJobDetail> controller = Robolectric.buildActivity(ActivityAddJobDetail.class).setup();
        ActivityAddJobDetail detail = controller.get();
        ((EditText) detail.findViewById(R.id.name_customer)).setText("Aung Aung");
        ((EditText) detail.findViewById(R.id.phone_number_edt)).setText("09123456789");
        // The place is still empty, so the screen refuses with a toast and starts nothing.
        detail.findViewById(R.id.nextprocess).performClick();
        assertEquals("Input the place of  operation", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.location_cutomer).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // Permission and a last known fix are set before the map screen is created, so the map can
        // use them on start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(16.8409);
        here.setLongitude(96.1735);
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AddLocationLatLon map = launch(AddLocationLatLon.class, pick);
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The address text comes through DeviceGeocoder, installed as a shadow by the class's
        // @Config.
        mapView.performClick();
        assertEquals("12 Market Road, Yangon", ((TextView) map.findViewById(R.id.text1)).getText().toString());
        assertEquals("16.8409", File_Confix_Data.customer_latitude);
        map.findViewById(R.id.btnSubmit).performClick();
        assertTrue(map.isFinishing());

        // Bringing the detail screen back through resume makes it show the place the map screen
        // stored.
        controller.pause().stop().restart().start().resume();
        assertEquals("12 Market Road, Yangon", ((TextView) detail.findViewById(R.id.location_cutomer)).getText().toString());
        detail.findViewById(R.id.nextprocess).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityAddJobDetail_AddDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("Aung Aung", File_Confix_Data.customer_name);
        assertEquals("09123456789", File_Confix_Data.customer_telephone);
    }

    @Test
    public void customer_wrongPhoneOpensNothing_rightPhoneOpensDetailOnFirstPress() {
        // Starts with check_add_data set, unlike setUp's default.
        File_Confix_Data.check_add_data = true;
        ActivityAddJobDetail detail = launch(ActivityAddJobDetail.class, new Intent());
        ((EditText) detail.findViewById(R.id.name_customer)).setText("Thandar Aye");
        EditText phone = detail.findViewById(R.id.phone_number_edt);
        // Seven digits are refused; the eleven-digit number below passes.
        phone.setText("0945123");
        detail.findViewById(R.id.nextprocess).performClick();
        assertEquals("Invaild mobile number.", phone.getError().toString());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        phone.setText("09451237788");
        // After the error, one press is enough to move on.
        detail.findViewById(R.id.nextprocess).performClick();
        assertEquals(ActivityAddJobDetail_AddDetail.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("09451237788", File_Confix_Data.customer_telephone);
    }

    @Test
    public void customer_emptyNameOpensNothing() {
        File_Confix_Data.check_add_data = true;
        ActivityAddJobDetail detail = launch(ActivityAddJobDetail.class, new Intent());
        ((EditText) detail.findViewById(R.id.phone_number_edt)).setText("09451237788");
        detail.findViewById(R.id.nextprocess).performClick();
        // An empty name is refused even with a valid phone.
        assertEquals("Please  input  the customer name", ((EditText) detail.findViewById(R.id.name_customer)).getError().toString());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsAndPhotos_jobCreatedTwoPicturesUploadedAndSigned() throws Exception {
        // Walks the detail and photo screens, so jobDetail holds the id the server gave the new
        // job.
        Activity_Takephoto photos = newJobWithTwoPictures();
        String jobId = File_Confix_Data.jobDetail.getTechnicial_job_id();
        assertEquals(2, File_Confix_Data.data_list_GetJobImageTask.getImageTask().size());
        photos.findViewById(R.id.nextprocess).performClick();
        JobDetailConfrimSignaturepad sign = launch(JobDetailConfrimSignaturepad.class, nextStarted(photos));
        // The signature screen builds the number as "JB-" plus the new id.
        assertEquals("Job number: JB-" + jobId, ((TextView) sign.findViewById(R.id.summary_job_number)).getText().toString());
        assertEquals("Pictures: before.jpg, router.png", ((TextView) sign.findViewById(R.id.summary_images)).getText().toString());

        SignaturePad pad = sign.findViewById(R.id.signature_pad);
        // Down, move and up events 20 ms apart draw one stroke, so the pad has a signature before
        // confirm.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 70, 0));
        sign.findViewById(R.id.signature_confirm).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(sign).getComponent().getClassName());

        // Reads the job back from the server to check it was stored as finished with the entered
        // details.
        JSONObject job = new JSONObject(post("GetJobSummaryPage", new JSONObject().put("job_id", jobId)
                .put("technicial_id", "7").put("token", File_Confix_Data.getToken))).getJSONObject("jobDetail");
        assertEquals("success", job.getString("job_status"));
        assertEquals("Aung Aung", job.getString("customer_contact"));
        assertEquals("New fibre line", job.getString("job_detail"));
        assertEquals("12 Market Road, Yangon", job.getString("customer_address"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photos_loadingStaysUpThroughBothUploads_summaryFailureClosesItWithWord() throws Exception {
        Activity_Takephoto photos = newJobWithTwoPictures();
        // Blocks the request thread at its first print starting "filenameS ", which this test
        // treats as the point before the second upload.
        CountDownLatch[] secondUpload = holdAt("filenameS ");
        photos.findViewById(R.id.nextprocess).performClick();
        assertTrue(secondUpload[0].await(15, TimeUnit.SECONDS));
        // Runs pending main-thread work so the loading dialog is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // holdAt wraps the original console again, so from here only "myResponse " is watched and
        // the earlier hook is gone.
        CountDownLatch[] secondAnswer = holdAt("myResponse ");
        secondUpload[1].countDown();
        assertTrue(secondAnswer[0].await(15, TimeUnit.SECONDS));
        // The server is taken down while the thread is held, so the summary request that follows
        // cannot connect.
        serverDown(true);
        secondAnswer[1].countDown();
        idleUntil(() -> !loading.isShowing());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(photos).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photos_uploadAnsweredWithErrorPage_saysNoInternet() throws Exception {
        Activity_Takephoto photos = newJobWithTwoPictures();
        // Every request now gets a 503 with a plain-text page instead of JSON.
        serverDown(false);
        photos.findViewById(R.id.nextprocess).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing() && "No internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(photos).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photos_unreadablePictureAfterAGoodOne_isRefused() throws Exception {
        // Seeds the job id directly, skipping the detail screen.
        File_Confix_Data.jobDetail = new com.google.gson.Gson().fromJson(
                "{\"status\":true,\"technicial_job_id\":\"1005\"}", com.pridatia.shwelink.model.M_SetAddJobDetail.class);
        Activity_Takephoto photos = launch(Activity_Takephoto.class, new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File good = cameraPicture("before.jpg", 1024, 768, Bitmap.CompressFormat.JPEG);
        // A zero-byte file next to the good picture, so the album lists it but it cannot be
        // decoded.
        new File(good.getParentFile(), "cut_short.jpg").createNewFile();
        pick(photos, R.id.image_start1, "before.jpg");
        pick(photos, R.id.image_start1, "cut_short.jpg");
        assertEquals("Not image", ShadowToast.getTextOfLatestToast());
    }

    /** Sends a new job's details and picks a picture for both photo slots, as the technician does. */
    private static Activity_Takephoto newJobWithTwoPictures() throws Exception {
        // Sets the customer statics that the detail screen reads.
        keepCustomer();
        ActivityAddJobDetail_AddDetail addDetail = launch(ActivityAddJobDetail_AddDetail.class, new Intent());
        ((EditText) addDetail.findViewById(R.id.detail_job)).setText("New fibre line");
        addDetail.findViewById(R.id.nextprocess).performClick();
        // The photo screen is built from the intent the detail screen itself started, which exists
        // only after the job was accepted.
        Activity_Takephoto photos = launch(Activity_Takephoto.class, nextStarted(addDetail));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pictures are written before picking, so the album picker lists them.
        cameraPicture("before.jpg", 1024, 768, Bitmap.CompressFormat.JPEG);
        cameraPicture("router.png", 800, 600, Bitmap.CompressFormat.PNG);
        pick(photos, R.id.image_start1, "before.jpg");
        pick(photos, R.id.image_stop1, "router.png");
        return photos;
    }

    /** Holds the app's request thread at its next debug line that starts with text: [0] opens once it waits there, [1] lets it go on. */
    private CountDownLatch[] holdAt(String text) {
        // waiting opens when the thread reaches the line, and go lets it continue.
        CountDownLatch waiting = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        holds.add(go);
        // Only println(String) is overridden, so other print calls pass through unwatched.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                super.println(line);
                // The count check blocks only the first matching line; later matches print and
                // continue.
                if (line.startsWith(text) && waiting.getCount() > 0) {
                    waiting.countDown();
                    try {
                        // The wait is bounded, so a test that never releases cannot hold the app
                        // thread forever.
                        go.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        return new CountDownLatch[]{waiting, go};
    }

    @Test
    public void emptyDetail_isRefusedAndNothingSent() throws Exception {
        keepCustomer();
        ActivityAddJobDetail_AddDetail addDetail = launch(ActivityAddJobDetail_AddDetail.class, new Intent());
        addDetail.findViewById(R.id.nextprocess).performClick();
        assertEquals("Please input the job detail.", ((EditText) addDetail.findViewById(R.id.detail_job)).getError().toString());
        // Gives any request that might still have been sent time to answer before checking that
        // nothing started.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(addDetail).getNextStartedActivity());
        // A server-side check that the refused form created no job.
        JSONObject unfinished = new JSONObject(post("GetTechnicialJobList", new JSONObject().put("technicial_id", "7")
                .put("token", File_Confix_Data.getToken).put("status", "unsuccess")));
        assertEquals(3, unfinished.getJSONArray("jobList").length()); // the seeded 1004-1006 only
    }

    @Test
    public void photosMissing_showTheirToastAndNothingIsUploaded() throws Exception {
        File_Confix_Data.jobDetail = new com.google.gson.Gson().fromJson(
                "{\"status\":true,\"technicial_job_id\":\"1005\"}", com.pridatia.shwelink.model.M_SetAddJobDetail.class);
        Activity_Takephoto photos = launch(Activity_Takephoto.class, new Intent());
        photos.findViewById(R.id.nextprocess).performClick();
        // Pressing next with neither slot filled only shows the toast and uploads nothing.
        assertEquals("Please  take  photo of router modem's number .", ShadowToast.getTextOfLatestToast());
        assertFalse(photos.isFinishing());
        assertEquals(null, shadowOf(photos).getNextStartedActivity());
    }

    /** Glide's drawable (possibly cross-fading from the placeholder), not the placeholder itself. */
    private static boolean fromServer(Drawable d) {
        // Since && binds tighter than ||, this is true for a Glide drawable, or for a cross-fade
        // whose second layer (index 1, the target) is one.
        return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
    }

    @Test
    public void staleToken_sendsTechnicianToPasscode() {
        keepCustomer();
        // A token that signIn never issued, so the API call is expected to fail authorisation.
        File_Confix_Data.getToken = "stale";
        ActivityAddJobDetail_AddDetail addDetail = launch(ActivityAddJobDetail_AddDetail.class, new Intent());
        ((EditText) addDetail.findViewById(R.id.detail_job)).setText("New fibre line");
        addDetail.findViewById(R.id.nextprocess).performClick();
        assertEquals(LoginPincode.class.getName(), nextStarted(addDetail).getComponent().getClassName());
    }

    private static void keepCustomer() {
        // Stands in for the results of the skill and customer screens, so tests can start at the
        // detail screen.
        File_Confix_Data.technicial_skill_id = 21;
        File_Confix_Data.customer_name = "Aung Aung";
        File_Confix_Data.customer_telephone = "09123456789";
        File_Confix_Data.customer_address = "12 Market Road, Yangon";
        File_Confix_Data.customer_latitude = "16.8409";
        File_Confix_Data.customer_longitude = "96.1735";
        File_Confix_Data.customer_state = "Yangon Region";
        File_Confix_Data.customer_zipcode = "11181";
    }
}
