// Stand-in for the Baidu location SDK's BDLocation: a reported position and how it was found.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    /**
     * Codes 1 to 4 differ from the Baidu SDK's, where a GPS fix is 61 and a network fix 161.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeCacheLocation = 3;
    public static final int TypeOffLineLocation = 4;

    int locType = TypeNone;
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
