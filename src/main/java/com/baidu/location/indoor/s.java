package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

/**
 * Posts itself back onto a.l after each pass, so it repeats every 450 ms.
 */
class s implements Runnable {
	final r a;

	s(r locator) {
		a = locator;
	}

	public void run() {
		r.b step = r.halfStepToFix(
				a, a.e);
		if (step != null && a.a != null) {
			a.e = a.e.b(step);
			long now = System.currentTimeMillis();
			// Reports only when the step is beyond 2E-006 and at least a.b ms passed since the
			// last report.
			if (!step.b(2E-006D) && now - a.j > a.b) {
				BDLocation bdlocation = new BDLocation(a.c);
				bdlocation.setLatitude(a.e.a);
				bdlocation.setLongitude(a.e.b);
				a.a.a(bdlocation);
				a.j = now;
			}
		}
		a.l.postDelayed(a.m, 450L);
	}
}
