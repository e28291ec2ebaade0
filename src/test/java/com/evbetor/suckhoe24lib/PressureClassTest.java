/*
 * Loads the bundled classification table (the null argument selects no other source) and checks
 * its six classes on pairs just either side of each boundary. Pairs such as 119/80 → 3 and 150/100
 * → 6 show that a diastolic value alone can raise the class. 100/59 → 1 and 150/55 → 5 show that a
 * low diastolic value gives class 1 only while the systolic value is not high. The last argument,
 * 1, is passed the same way for every case.
 */
package com.evbetor.suckhoe24lib;

import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The shipped classification table, at the boundaries between its six classes. */
@RunWith(RobolectricTestRunner.class)
public class PressureClassTest {

    @Test
    public void classifiesAtTheBoundaries() {
        List<PressureResult> table = Utils.getPressureResultByFile(RuntimeEnvironment.getApplication(), null);
        assertEquals(6, table.size());
        int[][] cases = { // systolic, diastolic, class
                {89, 70, 1}, {100, 59, 1}, {90, 60, 2}, {119, 79, 2}, {120, 79, 3}, {119, 80, 3},
                {129, 84, 3}, {130, 84, 4}, {129, 85, 4}, {139, 89, 4}, {140, 80, 5}, {120, 90, 5},
                {159, 99, 5}, {160, 99, 6}, {150, 100, 6}, {150, 55, 5}};
        for (int[] c : cases)
            assertEquals(c[0] + "/" + c[1], c[2], Utils.getPressureResultByData(table, c[0], c[1], 1).getPressureResultId());
        // Id 6 must carry exactly this name from the table.
        assertEquals("Tăng huyết áp độ 2", Utils.getPressureResultById(table, 6).getPressureResultName());
    }
}
