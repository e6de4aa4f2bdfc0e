// Stand-in for the Baidu location SDK's BDLocation: one location result. getLocType() tells how it
// was found (TypeGpsLocation, TypeNetWorkLocation) or that none was found (TypeCriteriaException).
// Coordinates are Android's (WGS84); the city is filled only when the address is asked for and the
// system geocoder finds one.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    int locType = TypeCriteriaException;
    double latitude, longitude;
    String city;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
