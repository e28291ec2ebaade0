/*
 * Drives the results screen end to end with the helpers and the `screens` field inherited from
 * JobTest. It creates a patient, posts 25 readings through the API and logs in. It then checks
 * that the list loads readings a page at a time under one header per day, and that the chart draws
 * limit lines at 90 and 140. A tap on the chart must bring back the list with a row highlighted,
 * and that row opens a detail screen with the same systolic value. Finally it picks a date three
 * days back, pulls for newer readings, reloads the chart online, then reloads it twice with the
 * network gone.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Adapters.ResultAdapter;
import com.evbetor.suckhoe24h.CustormViews.ListCell;
import com.evbetor.suckhoe24h.Fragments.Result.ResultFragment;
import com.evbetor.suckhoe24lib.charting.charts.LineChart;
import com.evbetor.suckhoe24lib.charting.components.LimitLine;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultsJobTest extends JobTest {
    /** The list as shown: each day header with its count, then its readings' systolic values. */
    private static String shown(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (ListCell cell : ((ResultAdapter) list.getAdapter()).getListCells()) {
            text.append(cell.isSectionHeader() ? " " + cell.getCategory().replaceAll(".* ", "") + "(" + cell.getNumberCount() + ")"
                    : " " + cell.getmMeasurementResultStore().getBPSystolic());
        }
        return text.toString();
    }

    /** The same, as it should be: the readings newest first under a header per day. */
    private static String byDay(List<MeasurementResultStore> readings) {
        // A LinkedHashMap keeps the days in the order first seen, and the readings are built
        // newest first, so the days also come out newest first.
        Map<String, String> days = new LinkedHashMap<>();
        for (MeasurementResultStore reading : readings) {
            // The first 10 characters of a dd/MM/yyyy time are the date, which must equal the last
            // word of the real header for the two strings to match.
            String date = reading.getMeasureTime().substring(0, 10);
            days.put(date, days.getOrDefault(date, "") + " " + reading.getBPSystolic());
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> day : days.entrySet()) {
            // The count is the number of values: " 100 101".split(" ") gives ["", "100", "101"],
            // and 3 − 1 = 2, so this day appends " dd/MM/yyyy(2) 100 101".
            text.append(" ").append(day.getKey()).append("(").append(day.getValue().split(" ").length - 1).append(")").append(day.getValue());
        }
        return text.toString();
    }

    @Test
    public void resultsArePagedByDayChartedAndOpened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserResponse user = newPatient("Tran Van Ket", "0911000111", "abc123");
        // 25 readings, 3 hours apart, the newest 3 hours ago: systolic 100 (newest) to 124.
        List<MeasurementResultStore> readings = new ArrayList<>();
        // The calendar starts at now and is moved back before each reading. Reading 0 is 3 hours
        // old and reading 24 is 75 hours old, so the 25 readings fall on several calendar days.
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < 25; i++) {
            at.add(Calendar.HOUR_OF_DAY, -3);
            MeasurementResultStore reading = new MeasurementResultStore();
            reading.setUserPatientId(user.getUserId());
            reading.setMeasureTime(DateTimeUtility.getDateTimeString(at.getTime(), "dd/MM/yyyy HH:mm:ss"));
            reading.setBPSystolic(100 + i);
            reading.setBPDiastolic(70);
            reading.setPulseRate(60);
            readings.add(reading);
        }
        APIRequest<List<MeasurementResultStore>> add = new APIRequest<>(app);
        add.setData(readings);
        // All 25 readings reach the server in one call, before the app is signed in.
        APIService.execute(APIService.getResultService(app).addMeasurementResultsList(add));

        MainHomeActivity home = logIn("0911000111", "abc123");
        click(home, R.id.viewActionMeasureResult);
        ResultActivity results = screens.waitFor(ResultActivity.class);
        View page = null;
        // If no ResultFragment is attached, page stays null and the findViewById below throws.
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResultFragment) page = f.getView();
        }
        RecyclerView list = page.findViewById(R.id.rvMeasureResult);
        // A first page holds 20 readings newest first, so it ends at 100 + 19 = 119.
        screens.until("the newest 20", () -> shown(list).endsWith(" 119"));
        // Scrolling far past the end makes the list ask for the next, older page, which ends at
        // the oldest reading, 124.
        list.scrollBy(0, 10000);
        screens.until("older readings", () -> shown(list).endsWith(" 124"));
        assertEquals(byDay(readings), shown(list));

        // This switches the fragment from the list to the chart.
        page.findViewById(R.id.btnChangeTypeView).performClick();
        LineChart chart = page.findViewById(R.id.chartLine);
        List<LimitLine> limits = chart.getAxisLeft().getLimitLines();
        assertEquals(90f, limits.get(0).getLimit(), 0f);
        assertEquals(140f, limits.get(1).getLimit(), 0f);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point with no MOVE in between count as a tap, not a drag,
        // so the chart selects the entry nearest its centre.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        // The selection is given 500 ms to switch back to the list and mark its row.
        screens.run(500);
        assertTrue(list.isShown());
        View picked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.viewResult);
            // Rows are matched by a plain colour background. If none carries the selected colour,
            // picked stays null and the next line throws.
            if (row != null && ((ColorDrawable) row.getBackground()).getColor() == app.getColor(R.color.diary_row_selected)) picked = row;
        }
        String systolic = ((TextView) picked.findViewById(R.id.tvBPSystolic)).getText().toString();
        picked.performClick();
        ResultDetailActivity detail = screens.waitFor(ResultDetailActivity.class);
        assertEquals(systolic, ((TextView) detail.findViewById(R.id.tvBPSystolic)).getText().toString());
        screens.back();

        results.findViewById(R.id.btnSelectDate).performClick();
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(threeDaysAgo.get(Calendar.YEAR), threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DATE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The spaces around 100 make only a whole listed value match; in the full list, 101
        // follows it.
        screens.until("that day's page", () -> !shown(list).contains(" 100 "));
        // A pull on the list's refresh layout loads the readings newer than the picked day, until
        // the list again equals the full expected text.
        pull(page.findViewById(R.id.srlMeasureResult));
        screens.until("newer readings", () -> shown(list).contains(" 100 "));
        assertEquals(byDay(readings), shown(list));
        // A pull on the chart loads the picked day again, without the newest reading, and keeps a slot for each
        // reading on the server, one measured since included.
        MeasurementResultStore since = new MeasurementResultStore();
        since.setUserPatientId(user.getUserId());
        since.setMeasureTime(DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss"));
        since.setBPSystolic(101);
        since.setBPDiastolic(70);
        // The request object used for the first upload is reused for the single new reading.
        add.setData(Collections.singletonList(since));
        APIService.execute(APIService.getResultService(app).addMeasurementResultsList(add));
        SwipeRefreshLayout chartPull = page.findViewById(R.id.srlChart);
        pull(chartPull);
        screens.until("the chart reloaded", () -> !chartPull.isRefreshing());
        assertTrue(chart.getData().getDataSetByIndex(0).getValues().stream().noneMatch(e -> e.getY() == 100));
        // 26 is the 25 readings posted first plus the one just posted.
        assertEquals(26, chart.getData().getDataSetByIndex(0).getValues().size());
        // Offline, each pull reads the phone's copy again: a second pull shows a reading stored on the phone since.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(chartPull);
        screens.until("the chart read offline", () -> !chartPull.isRefreshing());
        // byDay(readings) is not called again after this point, so changing the first reading in
        // place alters no earlier expectation.
        MeasurementResultStore offline = readings.get(0);
        // 12:30 on the picked day puts this reading inside the day the chart shows.
        offline.setMeasureTime(DateTimeUtility.getDateTimeString(threeDaysAgo.getTime(), "dd/MM/yyyy") + " 12:30:00");
        offline.setBPSystolic(99);
        // The reading is written straight to the phone's database, not to the server.
        MeasurementResultStoreSql.insert(offline, app);
        pull(chartPull);
        screens.until("the chart read again", () -> !chartPull.isRefreshing());
        assertTrue(chart.getData().getDataSetByIndex(0).getValues().stream().anyMatch(e -> e.getY() == 99));
    }
}
