// Stand-in for the Pgyer SDK's PgyUpdateManager: the Pgyer update service is not reachable from
// here, so a registered check answers "no update" and nothing is ever downloaded.
package com.pgyersdk.update;

import java.io.File;

public class PgyUpdateManager {

    /** Only reached after a download, which this stand-in never makes. */
    public static void installApk(File file) {
    }

    public static class Builder {
        private UpdateManagerListener updateListener;

        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean canRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean delete) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            updateListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            return this;
        }

        public void register() {
            if (updateListener != null) updateListener.onNoUpdateAvailable();
        }
    }
}
