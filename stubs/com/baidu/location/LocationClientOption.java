// Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient reads (the mode,
// whether to use GPS, whether to look up the address, the interval of repeated results).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGps = true, needAddress;
    int scanSpan;

    /** Battery_Saving leaves GPS out; Device_Sensors uses GPS only. */
    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Below 1000 ms: one result per start(); otherwise a result every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
