// Stand-in for the Baidu location SDK's BDLocation: one location result. getLocType() tells how it
// was found (TypeGpsLocation, TypeNetWorkLocation) or that none was found (TypeCriteriaException).
// Coordinates are Android's (WGS84); the address fields are filled only when asked for and the
// system geocoder finds one.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    int locType = TypeCriteriaException;
    double latitude, longitude;
    String province, city, district, addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
