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
		r.b locationfix = r.access$2200(
				a, a.e);
		if (locationfix != null && a.a != null) {
			a.e = a.e.b(locationfix);
			long l = System.currentTimeMillis();
			// Reports only when the fix moved beyond 2E-006 and at least a.b ms passed since the
			// last report.
			if (!locationfix.b(2E-006D) && l - a.j > a.b) {
				BDLocation bdlocation = new BDLocation(a.c);
				bdlocation.setLatitude(a.e.a);
				bdlocation.setLongitude(a.e.b);
				a.a.a(bdlocation);
				a.j = l;
			}
		}
		a.l.postDelayed(a.m, 450L);
	}
}
