// Stand-in for the Baidu location SDK's LocationClient: while started, it reports on the main looper,
// every scan span (once when the span is 0), the position Android's LocationManager last knows.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        public void run() {
            BDLocation location = lastKnownLocation();
            for (BDLocationListener listener : listeners)
                listener.onReceiveLocation(location);
            // A listener may have stopped the client.
            if (started && option.scanSpan > 0)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The last GPS fix (when GPS is open), else the last network fix; without either, or without the
     * location permission, a location of type TypeNone.
     */
    private BDLocation lastKnownLocation() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = null;
            if (option.openGps)
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) {
                result.locType = BDLocation.TypeGpsLocation;
            } else {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix != null)
                    result.locType = BDLocation.TypeNetWorkLocation;
            }
            if (fix != null) {
                result.setLatitude(fix.getLatitude());
                result.setLongitude(fix.getLongitude());
            }
        } catch (SecurityException e) {
            // No location permission: reported as no fix.
        }
        return result;
    }
}
