/*
 * Drives one blood-pressure measurement through the app's screens with a stub monitor, then checks
 * the classification on the result screen and that the reading reaches the stub server. A second
 * reading is taken while the connectivity shadow reports no active network. That reading is
 * checked on screen, then the app is closed, the network restored and the app relaunched, and the
 * server is polled until the stored reading appears. Readings are read back through the result
 * service's paging call, filtered only by patient id.
 */
package com.evbetor.suckhoe24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.Activity.Result.BeforeMeasureActivity;
import com.evbetor.suckhoe24h.Activity.Result.MeasureRunActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubhost.BpMonitor;

public class MeasureTest extends JobTest {
    @Test
    public void aReadingIsClassifiedAndStoredOnTheServerOrSentAtTheNextSync() throws Exception {
        int userId = newPatient("Trần Văn Đo", "0911000001", "matkhau1").getUserId();
        // The monitor is paired before login and primed with systolic, diastolic and pulse. The
        // same object is primed again for the offline reading, so its pairing carries over.
        BpMonitor monitor = BpMonitor.pair("RBP-0001", "00:11:22:33:44:55").willMeasure(145, 92, 72);
        click(logIn("0911000001", "matkhau1"), R.id.btnMiniMeasure);
        click(screens.waitFor(BeforeMeasureActivity.class), R.id.btnMeasure);
        MeasureRunActivity run = screens.waitFor(MeasureRunActivity.class);
        // Choosing the paired monitor in the run screen's chooser starts the measurement. The
        // result screen is awaited only after this, and the run screen is kept so its last value
        // can still be read.
        monitor.pickInChooser(run);
        ResultDetailActivity result = screens.waitFor(ResultDetailActivity.class);
        // The cuff pressure shown last, as the cuff deflates to the diastolic value.
        assertEquals("92", ((TextView) run.findViewById(R.id.tvValueMeausure)).getText().toString());
        // The four fields are joined with single spaces so that one assertion checks the three
        // values and the class name together.
        assertEquals("145 92 72 Tăng huyết áp độ 1", text(result, R.id.tvBPSystolic) + " " + text(result, R.id.tvBPDiastolic)
                + " " + text(result, R.id.tvPulseRate) + " " + text(result, R.id.tvPressureResultName));
        assertEquals(View.VISIBLE, result.findViewById(R.id.slightly_highl_img).getVisibility());
        // Storing on the server happens after the result screen appears, so the server is polled
        // until exactly one row exists before its class id is read.
        screens.until("the reading on the server", () -> onServer(userId).size() == 1);
        // With a single row, get(0) needs no ordering. The class id stored for 145/92 must be 5.
        assertEquals(5, onServer(userId).get(0).getPressureResultId());

        // Offline the reading stays on the phone (the monitor known now, measuring starts at once) ...
        screens.back();
        // The active network is saved before it is cleared, so the same NetworkInfo can be put
        // back before the relaunch.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        monitor.willMeasure(118, 76, 66);
        // Only the result screen is awaited after this tap: no before-measure or chooser step is
        // driven here.
        click(screens.waitFor(MainHomeActivity.class), R.id.btnMiniMeasure);
        result = screens.waitFor(ResultDetailActivity.class);
        assertEquals("Huyết áp tối ưu", text(result, R.id.tvPressureResultName));
        // ... and goes to the server at the next start.
        screens.closeAll();
        // The network comes back between closing all screens and launching again, so the launch
        // runs with a connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        screens.launch();
        screens.until("the offline reading on the server", () -> onServer(userId).size() == 2);
        // Matching is by value (systolic 118, class id 2), not position, since the latest-first
        // order would put it first only if its time is newest.
        assertTrue(onServer(userId).stream().anyMatch(r -> r.getBPSystolic() == 118 && r.getPressureResultId() == 2));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The patient's readings on the server, the latest first. */
    private List<MeasurementResultStore> onServer(int userId) {
        // Only the patient id is set on the query; every other field keeps its default.
        GetResultsListPagingByDate q = new GetResultsListPagingByDate();
        q.setUserPatientId(userId);
        APIRequest<GetResultsListPagingByDate> request = new APIRequest<>(RuntimeEnvironment.getApplication());
        request.setData(q);
        try {
            return APIService.execute(APIService.getResultService(RuntimeEnvironment.getApplication()).getNextOrPrevResults(request)).getData();
        } catch (Exception ex) {
            // Checked exceptions are wrapped so callers, including the until conditions above,
            // need no exception handling.
            throw new IllegalStateException(ex);
        }
    }
}
