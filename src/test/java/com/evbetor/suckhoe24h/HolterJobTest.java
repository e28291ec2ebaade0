/*
 * Tests the holter flow end to end: creating, editing offline, syncing and cancelling a holter,
 * then, for a finished holter, setting its sleep times and viewing its results, chart and report.
 * The helpers pick a time in the time popup, press a button of the latest alert dialog, and fetch
 * the patient's first holter from the server so each step can be checked against stored values.
 * Bluetooth and the network are switched through Robolectric shadows, and results that arrive
 * asynchronously are awaited with screens.until.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Common.PopupTimePickerActivity;
import com.evbetor.suckhoe24h.Activity.Holter.BeforeHolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Holter.HolterFormActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultActivity;
import com.evbetor.suckhoe24h.Adapters.ResultAdapter;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterFragment;
import com.evbetor.suckhoe24h.Fragments.Result.ResultFragment;
import com.evbetor.suckhoe24lib.charting.charts.LineChart;
import com.evbetor.suckhoe24lib.impobjects.MeasurementResultStoreImp;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HolterJobTest extends JobTest {
    /**
     * Opens the time popup from the given field, sets hour and minute, confirms, and waits until
     * the form is back on top.
     */
    private void pickTime(Activity form, int field, int hour, int minute) {
        click(form, field);
        PopupTimePickerActivity picker = screens.waitFor(PopupTimePickerActivity.class);
        ((TimePicker) picker.findViewById(R.id.tpTimeRemider)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.tpTimeRemider)).setMinute(minute);
        click(picker, R.id.btnDoneNoteRemider);
        screens.waitFor(HolterFormActivity.class);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Gives the app a short run so the button's effect happens before the next check.
        screens.run(100);
    }

    private Holter onServer(int patient) throws Exception {
        GetHoltersList query = new GetHoltersList();
        query.setPatientUserId(patient);
        APIRequest<GetHoltersList> request = new APIRequest<>(app);
        request.setData(query);
        // Only the first holter is read, and an empty list makes get(0) throw.
        return APIService.execute(APIService.getHolterService(app).getHoltersList(request)).getData().get(0);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aHolterIsCreatedEditedOfflineSyncedAndCancelled() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        UserResponse user = newPatient("Le Thi Holter", "0911000222", "abc123");
        MainHomeActivity home = logIn("0911000222", "abc123");
        click(home, R.id.viewActionHolter);
        click(screens.waitFor(BeforeHolterFormActivity.class), R.id.btnNext);
        HolterFormActivity form = screens.waitFor(HolterFormActivity.class);
        pickTime(form, R.id.tvNightStartTime, 23, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Picking a time must not ask for a permission with request code 1021; no request at all
        // also passes.
        assertTrue(asked == null || asked.requestCode != 1021);
        pickTime(form, R.id.tvDayStartTime, 6, 30);
        click(form, R.id.tvStartTime);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year, so tomorrow is valid on any day.
        tomorrow.add(Calendar.DATE, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        answer(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) form.findViewById(R.id.spIntervalDay)).setSelection(1);
        BluetoothAdapter.getDefaultAdapter().disable();
        // With Bluetooth off, OK leaves the form in place and the button still enabled; with it
        // on, the holter is created.
        click(form, R.id.btnOk);
        assertTrue(form.findViewById(R.id.btnOk).isEnabled());
        BluetoothAdapter.getDefaultAdapter().enable();
        click(form, R.id.btnOk);
        screens.until("holter detail", () -> text(form, R.id.tvIntervalDay).equals("10 phút/lần"));
        Holter made = onServer(user.getUserId());
        assertEquals(10, made.getHolterInterval());
        assertTrue(made.getNightStartTime().endsWith(" 23:00:00") && made.getDayStartTime().endsWith(" 06:30:00"));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The online network info is saved first so it can be restored after the offline edit.
        shadowOf(network).setActiveNetworkInfo(null);
        // On a saved holter OK opens the edit form.
        click(form, R.id.btnOk);
        screens.until("edit form", () -> form.findViewById(R.id.spIntervalNight) != null);
        ((Spinner) form.findViewById(R.id.spIntervalNight)).setSelection(7);
        click(form, R.id.btnOk);
        screens.until("edited holter", () -> text(form, R.id.tvIntervalNight).equals("120 phút/lần"));
        // Offline the change is only local: the screen shows 120 while the server still holds 60.
        assertEquals(60, onServer(user.getUserId()).getNightHolterInterval());
        screens.back();
        shadowOf(network).setActiveNetworkInfo(online);
        // Reopening the holter online pushes the offline edit, so the server then holds 120.
        click(home, R.id.viewActionHolter);
        HolterFormActivity detail = screens.waitFor(HolterFormActivity.class);
        screens.until("synced holter", () -> detail.findViewById(R.id.tvIntervalNight) != null);
        assertEquals(120, onServer(user.getUserId()).getNightHolterInterval());

        click(detail, R.id.btnCancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        screens.until("cancel form", () -> detail.findViewById(R.id.spIntervalNight) != null);
        // After the confirmed cancel the server's holter status is 2.
        assertEquals(2, onServer(user.getUserId()).getHolterStatusId());
    }

    @Test
    public void aFinishedHolterGetsItsTimesThenShowsItsResultsAndReport() throws Exception {
        UserResponse user = newPatient("Pham Van Dai", "0911000333", "abc123");
        MainHomeActivity home = logIn("0911000333", "abc123");
        Calendar at = Calendar.getInstance();
        // Start 25 hours ago; six readings at 4-hour steps then fall from 21 hours to 1 hour ago.
        at.add(Calendar.HOUR_OF_DAY, -25);
        Holter holter = new Holter();
        holter.setPatientUserId(user.getUserId());
        // The client id ties the readings to this holter through setHolterClientId.
        holter.setClientId("holter-of-dai");
        holter.setStartDateTime(DateTimeUtility.getDateTimeString(at.getTime(), "dd/MM/yyyy HH:mm:ss"));
        holter.setHolterInterval(60);
        List<MeasurementResultStore> readings = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            at.add(Calendar.HOUR_OF_DAY, 4);
            MeasurementResultStore reading = new MeasurementResultStore();
            reading.setUserPatientId(user.getUserId());
            reading.setHolterClientId("holter-of-dai");
            reading.setMeasureTime(DateTimeUtility.getDateTimeString(at.getTime(), "dd/MM/yyyy HH:mm:ss"));
            // Systolic rises by 5 per reading, from 120 to 145.
            reading.setBPSystolic(120 + 5 * i);
            reading.setBPDiastolic(80);
            reading.setPulseRate(70);
            readings.add(reading);
        }
        // The holter ends at its last reading, about an hour ago.
        holter.setFinishDateTime(readings.get(5).getMeasureTime());
        holter.setDayStartTime(holter.getStartDateTime());
        holter.setNightStartTime(holter.getStartDateTime());
        APIRequest<Holter> add = new APIRequest<>(app);
        add.setData(holter);
        APIService.execute(APIService.getHolterService(app).addHolter(add));
        APIRequest<List<MeasurementResultStore>> addReadings = new APIRequest<>(app);
        addReadings.setData(readings);
        MeasurementResultStore own = new MeasurementResultStore();
        own.setUserPatientId(user.getUserId());
        own.setMeasureTime(at(-26 * 60));
        own.setBPSystolic(109);
        own.setBPDiastolic(70);
        own.setPulseRate(60);
        readings.add(own);
        APIService.execute(APIService.getResultService(app).addMeasurementResultsList(addReadings));

        click(home, R.id.viewActionHolter);
        screens.waitFor(HolterFormActivity.class);
        // The phone turns: the form stays.
        HolterFormActivity form = (HolterFormActivity) screens.turn();
        pickTime(form, R.id.tvAsleepStartTime, 23, 0);
        pickTime(form, R.id.tvGetUpStartTime, 6, 30);
        // No missing-permission toast may appear while picking times.
        assertNotEquals(app.getString(R.string.text_msg_not_permisstion), ShadowToast.getTextOfLatestToast());
        click(form, R.id.btnAccept);
        screens.until("saved", () -> app.getString(R.string.msg_timeSettingHolter_success).equals(ShadowToast.getTextOfLatestToast()));
        Holter finished = onServer(user.getUserId());
        // Saving the sleep times leaves the holter in status 4, with asleep from 23:00 to 06:30.
        assertEquals(4, finished.getHolterStatusId());
        assertTrue(finished.getAsleepStartTime().endsWith(" 23:00:00") && finished.getAsleepFinishTime().endsWith(" 06:30:00"));
        // A dialog follows the save; its negative button returns to home.
        answer(DialogInterface.BUTTON_NEGATIVE);

        screens.waitFor(MainHomeActivity.class);
        click(home, R.id.viewActionMeasureResult);
        ResultActivity results = screens.waitFor(ResultActivity.class);
        ((TabLayout) results.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View page = null;
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            // The holter tab's view is found among the fragments, since the tab owns it.
            if (f instanceof HolterFragment) page = f.getView();
        }
        RecyclerView holters = page.findViewById(R.id.rvHolter);
        screens.until("holter list", () -> holters.getChildCount() == 1);
        holters.getChildAt(0).performClick();
        RecyclerView list = page.findViewById(R.id.rvMeasureResult);
        // Six reading rows for the holter, section headers excluded.
        screens.until("holter results", () -> ((ResultAdapter) list.getAdapter()).getListCells().stream().filter(c -> !c.isSectionHeader()).count() == 6);
        page.findViewById(R.id.btnChangeTypeView).performClick();
        // A drag to the chart's left edge: the holter picked again after back still shows its readings there.
        LineChart chart = page.findViewById(R.id.chartLine);
        screens.until("holter chart", () -> chart.getData() != null);
        // A drag from x 100 to x 300 at y 100, all with one timestamp, moves the chart toward its
        // left edge.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
        // The second toggle switches from the chart to the report.
        page.findViewById(R.id.btnChangeTypeView).performClick();
        WebView report = page.findViewById(R.id.viewWeb);
        screens.until("report", () -> shadowOf(report).getLastLoadDataWithBaseURL() != null);
        assertTrue(report.isShown());
        // The report's 24-hour row counts all six readings.
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("<td>24 giờ</td><td>6</td>"));
        screens.back();
        holters.getChildAt(0).performClick();
        // Picking the holter again after back must chart its six readings even after the drag.
        screens.until("the holter charted again", () -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getValues().size() == 6);

        // The results tab keeps its own list: after the holter's results, a pull adds a new reading to it.
        own.setMeasureTime(at(-5));
        own.setBPSystolic(111);
        // The reading is reused with a new time and systolic 111 and added through the app's own
        // store.
        new MeasurementResultStoreImp(app).apiAddMeasurementResult(own);
        ((TabLayout) results.findViewById(R.id.tabLayout)).getTabAt(0).select();
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResultFragment) page = f.getView();
        }
        RecyclerView all = page.findViewById(R.id.rvMeasureResult);
        // Only a pull makes the results tab fetch again, so the new reading appears after it.
        pull(page.findViewById(R.id.srlMeasureResult));
        screens.until("the new reading", () -> ((ResultAdapter) all.getAdapter()).getListCells().stream().anyMatch(c -> !c.isSectionHeader() && c.getmMeasurementResultStore().getBPSystolic() == 111));
        // Eight reading rows in the results tab, section headers excluded.
        assertEquals(8, ((ResultAdapter) all.getAdapter()).getListCells().stream().filter(c -> !c.isSectionHeader()).count());
    }
}
