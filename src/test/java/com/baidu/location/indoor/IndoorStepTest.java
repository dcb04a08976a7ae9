/*
 * Robolectric test that drives locator r on the main looper, using the shadow looper's virtual
 * clock. It checks the estimate and the reports against halfway steps toward a raw fix.
 */
package com.baidu.location.indoor;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.welnovia.dust.zhhb.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndoorStepTest extends AppTestBase {

    /** Every 450 ms the estimate moves halfway to the raw fix, reported unless the step is negligible or the report interval has not passed. */
    @Test
    public void stepsTowardFixAndReports() {
        List<BDLocation> reports = new ArrayList<>();
        BDLocation start = new BDLocation();
        start.setLatitude(39.9);
        start.setLongitude(116.4);
        // Reports are collected in the list, and the locator starts at 39.9, 116.4.
        r locator = new r(reports::add, start, 0);
        locator.m.run();
        assertEquals(39.9, locator.e.a, 0);
        assertTrue(reports.isEmpty());
        // Removed so that only callbacks scheduled from here on run when the looper is idled.
        locator.l.removeCallbacks(locator.m);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        locator.a(40.0, 116.6);
        looper.idle();
        assertEquals(1, reports.size());
        // The expected values are halfway from 39.9 to 40.0 and from 116.4 to 116.6.
        assertEquals(39.95, reports.get(0).getLatitude(), 1e-9);
        assertEquals(116.5, reports.get(0).getLongitude(), 1e-9);

        locator.b = 60000;
        // Nothing moves at 449 ms; at 450 ms the estimate moves half of the remaining 0.05, to
        // 39.975, and with b set to 60000 no second report is expected.
        looper.idleFor(Duration.ofMillis(449));
        assertEquals(39.95, locator.e.a, 1e-9);
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(39.975, locator.e.a, 1e-9);
        assertEquals(1, reports.size());

        // Moving j back by 60001 lets the next step, to 39.9875, be reported.
        locator.j -= 60001;
        looper.idleFor(Duration.ofMillis(450));
        assertEquals(2, reports.size());
        assertEquals(39.9875, reports.get(1).getLatitude(), 1e-9);

        locator.d = new r.b(locator.e.a + 1e-6, locator.e.b);
        locator.j -= 60001;
        looper.idleFor(Duration.ofMillis(450));
        // The step is half of the 1e-6 gap, and the test expects it not to be reported.
        assertEquals(39.9875 + 5e-7, locator.e.a, 1e-12);
        assertEquals(2, reports.size());
    }
}
