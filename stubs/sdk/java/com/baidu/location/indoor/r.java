// Stand-in for the Baidu location SDK's indoor locator: holds the estimate that s steps toward the
// latest raw fix every 450 ms, and the listener, template and timing of its reports.
package com.baidu.location.indoor;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

class r {

    // Gets each reported position.
    interface a {
        void a(BDLocation location);
    }

    // A position estimate, or a step between two: a is the latitude, b the longitude.
    static class b {
        final double a;
        final double b;

        b(double latitude, double longitude) {
            a = latitude;
            b = longitude;
        }

        // This estimate moved by step.
        b b(b step) {
            return new b(a + step.a, b + step.b);
        }

        // True when both components of this step are within eps, so the step is negligible.
        boolean b(double eps) {
            return Math.abs(a) <= eps && Math.abs(b) <= eps;
        }
    }

    a a;
    long b;
    BDLocation c;
    b d;
    b e;
    long j;
    boolean k;
    final Handler l = new Handler(Looper.getMainLooper());
    final Runnable m = new s(this);

    // The estimate starts at the template's position; reports are at least minInterval ms apart.
    r(a listener, BDLocation template, long minInterval) {
        a = listener;
        c = template;
        b = minInterval;
        e = new b(template.getLatitude(), template.getLongitude());
    }

    // Takes a raw fix; the first one starts the stepping.
    void a(double latitude, double longitude) {
        d = new b(latitude, longitude);
        if (!k) {
            k = true;
            l.post(m);
        }
    }

    // Half the way from the estimate to the latest raw fix, or null before any fix.
    static b halfStepToFix(r locator, b estimate) {
        if (locator.d == null)
            return null;
        return new b((locator.d.a - estimate.a) / 2, (locator.d.b - estimate.b) / 2);
    }
}
