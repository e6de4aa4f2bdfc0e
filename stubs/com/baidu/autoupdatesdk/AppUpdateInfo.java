// Stand-in for the Baidu auto-update SDK's AppUpdateInfo: a newer version offered by the Baidu service.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private int appVersionCode;
    private String appVersionName, appChangeLog, appUrl;

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
