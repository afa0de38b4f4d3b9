/*
 * Drives the notification list, notification detail and profile screens under Robolectric, with
 * DeviceGeocoder installed as a shadow so address lookups return its ADDRESS. Every test signs in
 * and sets a pincode first; openNotifications waits for three laid-out rows, and row and
 * background read each row's R.id.bbg_notification color to tell read from unread. Profile tests
 * read markers from the map in R.id.mapnavs and product icons by resource id, simulate a map tap
 * with a raw ACTION_UP, then press the stamp button and accept the confirm dialog. Error paths use
 * a stale token, cleared data or serverDown and check toasts, dialogs and the next screen started.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications and profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class NotificationProfileTest extends AppTestBase {


    @Before
    public void signedIn() throws Exception {
        signIn();
        // Set after signIn, so this value wins over anything signIn leaves in the same field.
        File_Confix_Data.pincode = "123456";
    }

    private static Activity_NotificationUser openNotifications() {
        Activity_NotificationUser list = launch(Activity_NotificationUser.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_NotificationUser.class));
        ListView rows = list.findViewById(R.id.swipelist);
        // Waits on child views, not adapter count, because row() reads laid-out children by index;
        // with fewer than three laid out, getChildAt returns null.
        idleUntil(() -> rows.getChildCount() == 3);
        return list;
    }

    /**
     * i is a visible child position, so this relies on all three rows being on screen.
     */
    private static View row(Activity_NotificationUser list, int i) {
        return ((ListView) list.findViewById(R.id.swipelist)).getChildAt(i).findViewById(R.id.bbg_notification);
    }

    /**
     * The cast requires the row background to be a plain ColorDrawable; any other drawable throws
     * ClassCastException here.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The line break is deliberate: both the list row and the detail screen must show the text
     * whole, not cut at the newline.
     */
    private static final String MESSAGE = "A new job is waiting near you.\nOpen the job list to accept it.";

    @Test
    public void notificationTappedIsMarkedReadAndShowsItsDetail() {
        Activity_NotificationUser list = openNotifications();
        // Colors come from resources, so the check follows the palette: unread rows use
        // notification_bg, read rows white.
        int unread = ContextCompat.getColor(list, R.color.notification_bg);
        int white = ContextCompat.getColor(list, R.color.white);
        assertEquals(unread, background(row(list, 0)));
        assertEquals(unread, background(row(list, 1)));
        // Starting server state: the first two notifications unread, the third already read.
        assertEquals(white, background(row(list, 2)));
        // The list's time text is kept to compare with the detail screen below.
        String time = ((TextView) row(list, 0).findViewById(R.id.text_time)).getText().toString();
        assertEquals(MESSAGE, ((TextView) row(list, 0).findViewById(R.id.text_detail)).getText().toString());

        row(list, 0).performClick();
        // Robolectric does not start activities on its own, so the detail screen is launched from
        // the intent the tap produced.
        Activity_NotificationDetail detail = launch(Activity_NotificationDetail.class, nextStarted(list));
        assertEquals("New job", text(detail, R.id.text5));
        assertEquals("JB-1001", text(detail, R.id.text4));
        assertTrue(text(detail, R.id.text_detail).startsWith("A new job is waiting near you."));
        // Equality after startsWith proves the second line also survived the trip through the
        // intent.
        assertEquals(MESSAGE, text(detail, R.id.text_detail));
        assertEquals(time, text(detail, R.id.text_time));
        // Guards against both screens matching because both are empty.
        assertTrue(!time.isEmpty());

        // A fresh launch fetches the list again: only row 0 turns white, so the tap marked just
        // that notification read on the server and left row 1 unread.
        Activity_NotificationUser reloaded = openNotifications();
        assertEquals(white, background(row(reloaded, 0)));
        assertEquals(unread, background(row(reloaded, 1)));
    }

    @Test
    public void staleTokenSendsNotificationsToPasscode() {
        // The server refuses this token, so the list must send the user to LoginPincode instead of
        // showing rows.
        File_Confix_Data.getToken = "stale";
        Activity_NotificationUser list = launch(Activity_NotificationUser.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_NotificationUser.class));
        assertEquals(LoginPincode.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void serverDownClosesDialogAndSpinnerWithNoInternet() throws Exception {
        Activity_NotificationUser list = openNotifications();
        // Taken down after the list loaded, so only the tap's request fails.
        serverDown(false);
        row(list, 0).performClick();
        // The tap's loading dialog is captured now so the wait checks that this same dialog is
        // dismissed after the failure.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());

        // A second launch checks the list's own failure path: the pull-to-refresh spinner must
        // stop.
        Activity_NotificationUser again = launch(Activity_NotificationUser.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_NotificationUser.class));
        SwipeRefreshLayout spinner = again.findViewById(R.id.swiperefreshlayout);
        idleUntil(() -> !spinner.isRefreshing());
        // Two toasts: one from the failed detail request, one from the failed list load.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static Activity_Profile openProfile() {
        return launch(Activity_Profile.class, new Intent(RuntimeEnvironment.getApplication(), Activity_Profile.class));
    }

    private static GoogleMap map(Activity_Profile profile) {
        return ((SupportMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.mapnavs)).getMap();
    }

    /**
     * Drawables cannot be compared for equality, so the check uses the resource id each was
     * created from.
     */
    private static int icon(Activity_Profile profile, int id) {
        return shadowOf(((ImageView) profile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTechnicianProductsAndResidence() {
        Activity_Profile profile = openProfile();
        Toolbar bar = profile.findViewById(R.id.toolbar);
        assertEquals("Profile", text(profile, R.id.settitle));
        // The title shows in the custom settitle view while the toolbar's own title stays empty.
        assertTrue(TextUtils.isEmpty(bar.getTitle()));
        // The navigation icon must be 24dp wide: 24 px at density 1.0, 48 px at 2.0.
        assertEquals(Math.round(24 * profile.getResources().getDisplayMetrics().density), bar.getNavigationIcon().getIntrinsicWidth());
        assertEquals("Aung Kyaw", text(profile, R.id.id_user));
        assertEquals("TC-0007", text(profile, R.id.text1));
        assertEquals("Field Service Point Sanchaung", text(profile, R.id.text_detail));
        // Each product picks its active or non-active drawable from the technician's data: here
        // products 1, 3 and 5 active, 2 and 4 not.
        assertEquals(R.drawable.fiber_active_01, icon(profile, R.id.image_1));
        assertEquals(R.drawable.sat_non_active_02, icon(profile, R.id.image_2));
        assertEquals(R.drawable.air_active_03, icon(profile, R.id.image_3));
        assertEquals(R.drawable.pwt_non_active_04, icon(profile, R.id.image_4));
        assertEquals(R.drawable.cctv_active_05, icon(profile, R.id.image_5));
        List<Marker> markers = map(profile).getMarkers();
        assertEquals(1, markers.size());
        // One marker at the saved residence, 16.8027 and 96.1335; the 1e-9 tolerance makes the
        // match effectively exact.
        assertEquals(16.8027, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(96.1335, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void stampBeforeMapTapIsRefused() {
        Activity_Profile profile = openProfile();
        profile.findViewById(R.id.currentBtn).performClick();
        assertEquals("You not stamp location!", ShadowToast.getTextOfLatestToast());
        // Refusal happens before any confirm dialog is built.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mapTapShowsAddressAndStampMovesResidence() {
        // Granted before the screen opens, so the permissions are in place when it sets up the
        // map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity_Profile profile = openProfile();
        View mapView = profile.getSupportFragmentManager().findFragmentById(R.id.mapnavs).getView();
        // A touch before layout has no size to map to coordinates, so wait until the map view is
        // measured.
        idleUntil(() -> mapView.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at view point 0,0 is a tap at the top-left corner of the map.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        List<Marker> markers = map(profile).getMarkers();
        assertEquals(1, markers.size());
        LatLng tapped = markers.get(0).getPosition();
        // The tap replaces the residence marker rather than adding one; the top-left corner lies
        // north and west of it, hence larger latitude and smaller longitude.
        assertTrue(tapped.latitude > 16.8027 && tapped.longitude < 96.1335);
        // Both the marker title and the detail text come from the DeviceGeocoder shadow.
        assertEquals(DeviceGeocoder.ADDRESS, markers.get(0).getTitle());
        assertEquals(DeviceGeocoder.ADDRESS, text(profile, R.id.text_detail));

        profile.findViewById(R.id.currentBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success prompt appears only after the server answers, so the test waits for it
        // instead of reading it at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        PromptDialog done = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("Marker SUCCESS", done.getTitleTextView().getText().toString());
        // Closing the prompt reloads the residence: the title is the saved place name again, but
        // the position is the tapped one, so the stamp was stored.
        done.getPositiveButton().performClick();

        markers = map(profile).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Field Service Point Sanchaung", markers.get(0).getTitle());
        assertEquals(tapped.latitude, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(tapped.longitude, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void missingProfileDataOpensLogin() {
        // With no pincode-login data the profile cannot fill its fields and must open Login.
        File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = null;
        // Only create() runs; the Login start must already have happened by the end of creation.
        Activity_Profile profile = Robolectric.buildActivity(Activity_Profile.class).create().get();
        assertEquals(Login.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void refusedStampShowsReasonNotSuccess() {
        Activity_Profile profile = openProfile();
        View mapView = profile.getSupportFragmentManager().findFragmentById(R.id.mapnavs).getView();
        idleUntil(() -> mapView.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Made stale after the tap, so only the stamp request is refused.
        File_Confix_Data.getToken = "stale";
        profile.findViewById(R.id.currentBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter your passcode again", ShadowToast.getTextOfLatestToast());
        // The refusal closes the loading dialog and never shows the success PromptDialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PromptDialog));
    }
}
