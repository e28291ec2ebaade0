/*
 * Checks offline paging of readings from SQLite around a time, for the focused account only. The
 * test stores 50 readings, one a minute, for user 7 and the same again for user 8, and focuses
 * user 7. check then asks for a page before, after or around an anchor time. It asserts the page's
 * size and its first and last times, and also the counts of user 7's rows older than the page and
 * newer than it; for an empty page, the counts are relative to the anchor.
 */
package com.evbetor.suckhoe24lib;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Offline paging of the focused account's readings by date (pages of 20). */
@RunWith(RobolectricTestRunner.class)
public class PagingByDateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesOlderNewerAndAroundATime() {
        // Only the focused user 7 is counted; if user 8's rows leaked in, every counter would
        // double.
        PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", "{\"UserId\":7}");
        List<MeasurementResultStore> rows = new ArrayList<>();
        for (int user = 7; user <= 8; user++) {
            for (int m = 0; m < 50; m++) { // readings at 10:00 .. 10:49, for user 7 and user 8
                MeasurementResultStore r = new MeasurementResultStore();
                // Ids 700–749 and 800–849 keep every row's id unique across both users.
                r.setMeasurementResultId(user * 100 + m);
                r.setUserPatientId(user);
                r.setMeasureTime(String.format("01/05/2024 10:%02d:00", m));
                rows.add(r);
            }
        }
        MeasurementResultStoreSql.insertByList(context, rows);

        // Older than 10:30, newest first: 10:29 down to 10:10. The 10 rows older than 10:10 give
        // prev 10, and the 20 rows from 10:30 up give next 20.
        check(-1, "10:30", 20, "10:29", "10:10", 10, 20);
        // Newer than 10:30, oldest first: 10:31 to 10:49 is only 19 rows. 10:00–10:30 gives prev
        // 31, and nothing is newer than 10:49.
        check(1, "10:30", 19, "10:31", "10:49", 31, 0);
        // Around 10:30: 10 rows after it and 10 rows at or before it, newest first, 10:40 to
        // 10:21. That leaves 21 older and 9 newer rows.
        check(0, "10:30", 20, "10:40", "10:21", 21, 9);
        // Only 10 rows precede 10:10, so the page is short, nothing is older and 40 rows are newer
        // than 10:09.
        check(-1, "10:10", 10, "10:09", "10:00", 0, 40);
        // Nothing precedes 10:00, so the page is empty and next counts the 49 rows after the
        // anchor.
        check(-1, "10:00", 0, null, null, 0, 49);
    }

    private void check(int position, String anchor, int size, String first, String last, int prev, int next) {
        APIResponse<List<MeasurementResultStore>> page = MeasurementResultStoreSql.getListPagingByDateFromSqlite(context, "01/05/2024 " + anchor + ":00", position);
        assertEquals(size, page.getData().size());
        if (size > 0) {
            assertEquals("01/05/2024 " + first + ":00", page.getData().get(0).getMeasureTime());
            assertEquals("01/05/2024 " + last + ":00", page.getData().get(size - 1).getMeasureTime());
        }
        assertEquals(prev, page.getPrevRowsCounter());
        assertEquals(next, page.getNextRowsCounter());
    }
}
