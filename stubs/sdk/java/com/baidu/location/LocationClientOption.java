// Stand-in for the Baidu location SDK's LocationClientOption: whether to use GPS, the coordinate type
// (kept only: positions are reported as Android gives them) and the report interval in ms.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
