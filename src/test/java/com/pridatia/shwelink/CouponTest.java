/*
 * Drives the IP status tab (tab 4) and the coupon tab (tab 5) of the main screen against the stub
 * API server. The tests check listed rows, search, and the coupon flow from customer to package to
 * confirmation. They also check how failures, expired sessions and late answers end. Every test
 * starts signed in through the @Before method. Helpers set the shared tab index before launch,
 * wait for rows, read cells through the adapter and fire refresh listeners by reflection. Several
 * tests change server state with direct posts before a screen reads it, so the order of those
 * posts and the screen loads matters.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.refactor.lib.colordialog.PromptDialog;

import com.pridatia.shwelink.stub.ApiServer;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Customers and IP status, coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends AppTestBase {

    /**
     * Runs before each test, so every screen and every direct post starts from a signed-in
     * session.
     */
    @Before
    public void signedIn() throws Exception {
        signIn();
    }

    private static MainActivity openTab(int tab) {
        // MainActivity opens on the tab stored in the static selectTabAtPosition, so it must be
        // set before launch rather than after.
        File_Confix_Data.selectTabAtPosition = tab;
        return launch(MainActivity.class, new Intent());
    }

    /** The tab's list, once the server's rows are in. */
    private static ListView rows(MainActivity main, int count) {
        // The wait ends only at exactly count rows, so 0 waits for an emptied list and a stale
        // longer list keeps it waiting.
        idleUntil(() -> {
            ListView l = main.findViewById(R.id.swipelist);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
        });
        // Looked up again after the wait because the view may not exist yet when the wait starts.
        return main.findViewById(R.id.swipelist);
    }

    private static TextView cell(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // outside the visible area can be checked too.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    /** Types into the search box and picks the first suggestion. */
    private static void search(AutoCompleteTextView box, String typed, String expected) {
        // The box is focused before typing, so the drop-down can be shown once suggestions arrive.
        box.requestFocus();
        box.setText(typed);
        // Exactly one suggestion is awaited, so the typed prefix must match a single seeded
        // customer.
        idleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 1);
        assertEquals(expected, box.getAdapter().getItem(0));
        box.showDropDown();
        // The drop-down's list is reached through the private field mPopup, and item 0 is clicked
        // through it, which runs the same item-click path a tap would.
        ListView popup = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
    }

    /** A pull on the list: the spinner shows and the screen's refresh runs. */
    private static void pullToRefresh(SwipeRefreshLayout spinner) {
        // setRefreshing(true) does not notify the listener, so the listener held in the private
        // field mListener is called directly to copy a real pull.
        spinner.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(spinner, "mListener").onRefresh();
    }

    /** Uses the given coupons up for the first customer. */
    private static void useCoupons(int... coupons) throws Exception {
        for (int coupon : coupons) {
            // Posted straight to the server as used by customer 201 for technician 7, bypassing
            // the app, so screens see the change only on their next load.
            post("SetCustomerCoupon", new JSONObject().put("technicial_id", 7).put("token", File_Confix_Data.getToken)
                    .put("customer_id", 201).put("coupon_id", coupon));
        }
    }

    private static String expiry(int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromNow);
        // Adds daysFromNow to today and formats it with English weekday and month names, whatever
        // the device locale, behind one leading space, as the date cells show it.
        return " " + new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en", "EN")).format(c.getTime());
    }

    @Test
    public void ipStatusListsCustomersAndSearchOpensTheirPackages() {
        // Tab 4 lists four seeded customers: row 0 is connected with 12 days left and row 2 is not
        // connected, and only the text colour tells green from red.
        MainActivity main = openTab(4);
        ListView list = rows(main, 4);
        assertEquals("SN-FB-0201", cell(list, 0, R.id.text1).getText().toString());
        assertEquals("Hla Hla", cell(list, 0, R.id.text2).getText().toString());
        assertEquals("09250001111", cell(list, 0, R.id.text3).getText().toString());
        assertEquals(expiry(12), cell(list, 0, R.id.text_date).getText().toString());
        // The day count is the same 12 days behind expiry(12), shown as the number, "day" and a
        // trailing space.
        assertEquals("12 day ", cell(list, 0, R.id.text_time).getText().toString());
        TextView connected = cell(list, 0, R.id.text6);
        assertEquals("connect", connected.getText().toString());
        assertEquals(Color.GREEN, connected.getCurrentTextColor());
        TextView lost = cell(list, 2, R.id.text6);
        assertEquals("not connect", lost.getText().toString());
        assertEquals(Color.RED, lost.getCurrentTextColor());

        // The single suggestion joins the parts with double spaces, and picking it starts the
        // package screen, which is then launched from the recorded intent.
        search(main.findViewById(R.id.autoCompleteTextView), "Min", "Min  Thu  SN-FB-0202");
        ListviewCustomerDetailSelectType packages = launch(ListviewCustomerDetailSelectType.class, nextStarted(main));
        assertEquals("SN-FB-0202", ((TextView) packages.findViewById(R.id.text1)).getText().toString());
        assertEquals("Min Thu", ((TextView) packages.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void couponTopsUpCustomerAndIsUsedUp() {
        MainActivity main = openTab(5);
        // Coupon tab rows are packages; row 1 is the 50 Mbps package with 2 coupons left.
        ListView coupons = rows(main, 3);
        assertEquals("Fiber 50 Mbps", cell(coupons, 1, R.id.text1).getText().toString());
        assertEquals("2", cell(coupons, 1, R.id.text4).getText().toString());

        // Next opens the customer list of four; the searched customer's package screen follows.
        main.findViewById(R.id.nextprocess).performClick();
        ListviewCustomerDetail customers = launch(ListviewCustomerDetail.class, nextStarted(main));
        assertEquals(4, ((ListView) customers.findViewById(R.id.swipelist)).getAdapter().getCount());
        search(customers.findViewById(R.id.autoCompleteTextView), "Zaw", "Zaw Win : 09250004444");

        ListviewCustomerDetailSelectType select = launch(ListviewCustomerDetailSelectType.class, nextStarted(customers));
        ListView packages = select.findViewById(R.id.swipelist);
        // A package must be chosen before next, because next with nothing chosen is refused (see
        // packageScreenRefusesWithNoPackageChosen).
        packages.getAdapter().getView(1, null, packages).findViewById(R.id.radiobutton).performClick();
        select.findViewById(R.id.nextprocess).performClick();

        ListviewCustomerDetailSelectTypeConfrim confirm =
                launch(ListviewCustomerDetailSelectTypeConfrim.class, nextStarted(select));
        assertEquals("Zaw Win", ((TextView) confirm.findViewById(R.id.confrim_customer_name)).getText().toString());
        assertEquals("Fiber 50 Mbps", ((TextView) confirm.findViewById(R.id.confrim_package_name)).getText().toString());
        confirm.findViewById(R.id.confrim_coupon).performClick();
        // The prompt is awaited rather than read at once, and its positive button is what leads
        // back to the main screen.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        ((PromptDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        main = launch(MainActivity.class, nextStarted(confirm));
        // Using one coupon drops row 1's count from 2 to 1.
        assertEquals("1", cell(rows(main, 3), 1, R.id.text4).getText().toString());
        // tab_client switches to the four-customer list, where the chosen customer, row 3, is
        // expected 120 days out, computed as 60 + 60.
        main.findViewById(R.id.tab_client).performClick();
        ListView status = rows(main, 4);
        assertEquals(expiry(60 + 60), cell(status, 3, R.id.text_date).getText().toString());
        assertEquals("120 day ", cell(status, 3, R.id.text_time).getText().toString());
    }

    /** Coupon tab, its button, the first customer's row: the package screen. */
    private static ListviewCustomerDetailSelectType packageScreen() {
        MainActivity main = openTab(5);
        // The coupon rows are awaited first so next acts on a loaded tab.
        rows(main, 3);
        main.findViewById(R.id.nextprocess).performClick();
        ListviewCustomerDetail customers = launch(ListviewCustomerDetail.class, nextStarted(main));
        ListView list = customers.findViewById(R.id.swipelist);
        // Tapping the first customer row opens that customer's package screen.
        list.getAdapter().getView(0, null, list).performClick();
        return launch(ListviewCustomerDetailSelectType.class, nextStarted(customers));
    }

    /** Chooses the first package and confirms it. */
    private static ListviewCustomerDetailSelectTypeConfrim confirmFirstPackage(ListviewCustomerDetailSelectType select) {
        ListView packages = select.findViewById(R.id.swipelist);
        packages.getAdapter().getView(0, null, packages).findViewById(R.id.radiobutton).performClick();
        select.findViewById(R.id.nextprocess).performClick();
        ListviewCustomerDetailSelectTypeConfrim confirm =
                launch(ListviewCustomerDetailSelectTypeConfrim.class, nextStarted(select));
        // Returns right after the coupon button; callers wait themselves for the toast, dialog or
        // screen that follows.
        confirm.findViewById(R.id.confrim_coupon).performClick();
        return confirm;
    }

    @Test
    public void packageScreenRefusesWithNoPackageChosen() {
        ListviewCustomerDetailSelectType select = packageScreen();
        select.findViewById(R.id.nextprocess).performClick();
        // The toast text ends in a space and must match exactly.
        assertEquals("Select Coupon ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void couponUsedMeanwhileIsRefused() throws Exception {
        ListviewCustomerDetailSelectType select = packageScreen();
        // The coupon is used up after the package screen has loaded, so the screen still offers it
        // and only the confirm step meets the server's refusal.
        post("SetCustomerCoupon", new JSONObject().put("technicial_id", 7).put("token", File_Confix_Data.getToken)
                .put("customer_id", 202).put("coupon_id", 5001));
        ListviewCustomerDetailSelectTypeConfrim confirm = confirmFirstPackage(select);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This coupon is used already", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOnConfirmAsksForPasscode() {
        ListviewCustomerDetailSelectType select = packageScreen();
        // Swapping the token after loading means only the confirm request carries "expired", which
        // must route to the passcode screen.
        File_Confix_Data.getToken = "expired";
        ListviewCustomerDetailSelectTypeConfrim confirm = confirmFirstPackage(select);
        assertEquals(LoginPincode.class.getName(), nextStarted(confirm).getComponent().getClassName());
    }

    @Test
    public void ipStatusFailuresStopTheSpinnerAndTheDialog() throws Exception {
        MainActivity main = openTab(4);
        ListView list = rows(main, 4);
        serverDown(false);
        // With the server down, this row tap shows a dialog that must close on failure and be
        // followed by the toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.set_onclick_intent).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());

        // A fresh tab 4 launch then loads with the server still down; its spinner must stop rather
        // than keep spinning.
        SwipeRefreshLayout spinner = openTab(4).findViewById(R.id.swiperefreshlayout);
        idleUntil(() -> !spinner.isRefreshing());
    }

    /** Answers held until the main screen is gone: IP status, and coupons of a session that expired meanwhile. */
    @Test
    public void answersAfterTheMainScreenIsGoneAreDropped() {
        // The whole screen life runs while the lock on server is held, which is the held-answer
        // window the test describes.
        synchronized (server) {
            File_Confix_Data.selectTabAtPosition = 4;
            ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            String token = File_Confix_Data.getToken;
            File_Confix_Data.getToken = "expired";
            // The postpaid tab is opened while the token reads "expired", so its coupon request is
            // the expired-session one.
            gone.get().findViewById(R.id.tab_postpaid).performClick();
            gone.pause().stop().destroy();
            // The token is restored before the lock is released, so later requests sign in as
            // before.
            File_Confix_Data.getToken = token;
        }
        // Passes only if a new coupon tab still loads its three rows once the dropped answers have
        // been handled.
        rows(openTab(5), 3);
    }

    @Test
    public void nextComesBackWhenCouponsReturnAfterAnEmptyStock() throws Exception {
        // Using up these nine coupons empties the stock: the tab loads zero rows and next is
        // hidden.
        useCoupons(5001, 5002, 5003, 5011, 5012, 5021, 5022, 5023, 5024);
        MainActivity main = openTab(5);
        rows(main, 0);
        View next = main.findViewById(R.id.nextprocess);
        assertEquals(View.GONE, next.getVisibility());

        // New coupons come into stock: a fresh API replacement, seeded as at the start.
        server.stop();
        // The replacement listens on the port of the app's configured API URL, so the open screen
        // reaches it unchanged, and signIn is repeated against it.
        server = ApiServer.start(URI.create(main.getString(R.string.url_Api)).getPort());
        signIn();
        pullToRefresh(main.findViewById(R.id.swiperefreshlayout));
        rows(main, 3);
        // A refresh that brings back three rows must also bring next back.
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void packageRefreshClearsTheChoiceAndReportsFailure() throws Exception {
        ListviewCustomerDetailSelectType select = packageScreen();
        ListView packages = select.findViewById(R.id.swipelist);
        // Row 1 is chosen, then two coupons are used up on the server, so the refresh returns two
        // packages.
        packages.getAdapter().getView(1, null, packages).findViewById(R.id.radiobutton).performClick();
        useCoupons(5011, 5012);
        SwipeRefreshLayout spinner = select.findViewById(R.id.swiperefreshlayout);
        pullToRefresh(spinner);
        idleUntil(() -> packages.getAdapter().getCount() == 2);
        // After the refresh the earlier choice no longer counts: next gives the no-selection toast
        // and starts nothing.
        select.findViewById(R.id.nextprocess).performClick();
        assertEquals("Select Coupon ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(select).getNextStartedActivity());

        serverDown(false);
        // A second refresh with the server down must stop the spinner and toast the failure.
        pullToRefresh(spinner);
        idleUntil(() -> !spinner.isRefreshing());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }
}
