/*
 * Checks the history tab (tab 3) against eight finished jobs seeded relative to today. DAYS and
 * APPROVED mirror that seed, so expected month counts are computed rather than written out. The
 * @Before method signs in and waits for the twelve month rows. jobs() filters the seeded jobs by
 * year, month and approval, and checkRows compares each row and the chart with it. pickYear and
 * openMonth drive the year picker and the month list. Because dates move with today, tests switch
 * year first when the job they use fell in the previous year.
 */
package com.pridatia.shwelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {
    // Seeded finished jobs 2001..2008: days since finished and whether approved.
    private static final int[] DAYS = {1, 10, 35, 70, 120, 200, 400, 800};
    /**
     * Indexed like DAYS: job 2001 + i is approved when APPROVED[i]; only jobs 2001 and 2004 are
     * unapproved.
     */
    private static final boolean[] APPROVED = {false, true, true, false, true, true, true, true};
    /**
     * The year the tab opens on and the first one the picker offers.
     */
    private static final int YEAR = LocalDate.now().getYear();

    private MainActivity main;
    private LinearLayout rows;

    @Before
    public void openHistoryTab() throws Exception {
        signIn();
        File_Confix_Data.selectTabAtPosition = 3;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All twelve month rows, one per month, must exist before a test reads them.
        idleUntil(() -> main.findViewById(R.id.id_gallery) != null
                && ((LinearLayout) main.findViewById(R.id.id_gallery)).getChildCount() == 12);
        rows = main.findViewById(R.id.id_gallery);
    }

    private static LocalDate finished(int i) {
        // For example i = 6 gives today minus 400 days, which always lies in an earlier year.
        return LocalDate.now().minusDays(DAYS[i]);
    }

    /** Seeded job numbers finished in that month, newest first; approved null means both. */
    private static List<String> jobs(int year, int month, Boolean approved) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            // Groups by the calendar month of the finish date; the loop runs in DAYS order,
            // smallest day count first, which gives newest first.
            if (finished(i).getYear() == year && finished(i).getMonthValue() == month
                    && (approved == null || APPROVED[i] == approved)) found.add("JB-" + (2001 + i));
        }
        return found;
    }

    private void checkRows(int year) {
        List<Float> counts = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            // Child m - 1 is month m, with January at index 0.
            View row = rows.getChildAt(m - 1);
            int total = jobs(year, m, null).size();
            assertEquals(String.valueOf(total), ((TextView) row.findViewById(R.id.countjob)).getText().toString());
            assertEquals(String.valueOf(jobs(year, m, false).size()),
                    ((TextView) row.findViewById(R.id.total_job_unapproved)).getText().toString());
            // The chart is expected to plot the all-jobs count of each month, as floats.
            counts.add((float) total);
        }
        CombinedChart chart = main.findViewById(R.id.chart1);
        assertEquals(counts, chart.getValues());
        assertEquals(12, chart.getLabels().size());
    }

    /** Picks the year in the year picker and waits for its rows. */
    private void pickYear(int year) {
        main.findViewById(R.id.dialog_yesr).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Items run from this year downward, so year YEAR - n is item n; last year is item 1.
        picker.clickOnItem(YEAR - year);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the month's row and shows the month list it opens. */
    private JobGetJobHistoryGetJobHistoryListByMonthAndYear openMonth(int month) {
        // The tapped row must start the month list, which is then built and made visible from that
        // intent.
        rows.getChildAt(month - 1).performClick();
        Intent next = nextStarted(main);
        assertEquals(JobGetJobHistoryGetJobHistoryListByMonthAndYear.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(JobGetJobHistoryGetJobHistoryListByMonthAndYear.class, next).setup().visible().get();
    }

    private static void checkList(JobGetJobHistoryGetJobHistoryListByMonthAndYear list, List<String> expected) {
        ListView view = list.findViewById(R.id.swipelist);
        assertEquals(expected.size(), view.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.text2)).getText().toString());
        }
        // The no-data view is shown only when the list is empty.
        assertEquals(expected.isEmpty() ? View.VISIBLE : View.GONE, list.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void historyTabShowsMonthsOfThisYearWithChart() {
        assertEquals("year " + YEAR, ((TextView) main.findViewById(R.id.yesr)).getText().toString());
        checkRows(YEAR);
    }

    @Test
    public void yearPickerOffersFourYearsAndReloads() {
        main.findViewById(R.id.dialog_yesr).performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(4, items.length);
        for (int i = 0; i < 4; i++) assertEquals(String.valueOf(YEAR - i), items[i].toString());
        int year = finished(6).getYear(); // job 2007, 400 days ago, lies in an earlier year
        // The same index rule as pickYear: YEAR - year.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(YEAR - year);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("year " + year, ((TextView) main.findViewById(R.id.yesr)).getText().toString());
        checkRows(year);
    }

    @Test
    public void monthOpensApprovedListAndUnapprovedTabReloads() {
        LocalDate at = finished(1); // job 2002, approved
        // Job 2002 finished 10 days ago, which in early January falls in the previous year, so the
        // year is switched first when needed.
        if (at.getYear() != YEAR) pickYear(at.getYear());
        JobGetJobHistoryGetJobHistoryListByMonthAndYear list = openMonth(at.getMonthValue());
        checkList(list, jobs(at.getYear(), at.getMonthValue(), true));

        // tab_next_back turns the list to unapproved jobs of the same month; the expected list is
        // computed before waiting for the reload.
        list.findViewById(R.id.tab_next_back).performClick();
        List<String> unapproved = jobs(at.getYear(), at.getMonthValue(), false);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        checkList(list, unapproved);
    }

    @Test
    public void emptyMonthShowsNoInformationAndNoDataToast() {
        int month = 1;
        while (!jobs(YEAR, month, null).isEmpty()) month++;
        JobGetJobHistoryGetJobHistoryListByMonthAndYear list = openMonth(month);
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        checkList(list, new ArrayList<>());
        assertEquals("No information.", ((TextView) list.findViewById(R.id.text_data_job)).getText().toString());
    }

    @Test
    public void rowLinkOpensHistoryDetail() {
        LocalDate at = finished(1);
        if (at.getYear() != YEAR) pickYear(at.getYear());
        JobGetJobHistoryGetJobHistoryListByMonthAndYear list = openMonth(at.getMonthValue());
        ListView view = list.findViewById(R.id.swipelist);
        View row = view.getAdapter().getView(0, null, view);
        // The text8 link of the row opens the job's history detail.
        row.findViewById(R.id.text8).performClick();
        Intent next = nextStarted(list);
        JobDetailHistory detail = launch(JobDetailHistory.class, next);
        assertEquals("JB-2002", text(detail, R.id.history_job_number));
        assertEquals("Router setup", text(detail, R.id.history_job_title));
        // Job 2002 was created 12 days back; only the start of the text is compared, so anything
        // shown after the date is allowed.
        String created = LocalDate.now().minusDays(12).format(DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy", Locale.ENGLISH));
        assertTrue(text(detail, R.id.history_job_created).startsWith(created));
        assertEquals("Ko Aung Aung", text(detail, R.id.history_customer_contact));
        assertEquals("09250007002", text(detail, R.id.history_customer_telephone));
        assertEquals("9 Insein Road, Yangon", text(detail, R.id.history_customer_address));
        assertEquals("Done.", text(detail, R.id.history_job_detail));
        assertEquals("Status: success", text(detail, R.id.history_job_status));
    }

    @Test
    public void staleTokenOnHistoryTabAsksForPasscode() {
        // A stale token makes the tab reload ask for the passcode and close the main screen.
        File_Confix_Data.getToken = "stale";
        main.findViewById(R.id.tab_history).performClick();
        Intent next = nextStarted(main);
        assertEquals(LoginPincode.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
