// Stand-in for the Pgyer SDK's javabean.AppBean: a newer version offered by the Pgyer service.
package com.pgyersdk.update.javabean;

public class AppBean {
    private String versionCode, versionName, releaseNote, downloadURL;
    private boolean shouldForceToUpdate;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public boolean isShouldForceToUpdate() {
        return shouldForceToUpdate;
    }
}
