// Stand-in for the Pgyer SDK's DownloadFileListener: progress of an APK download.
package com.pgyersdk.update;

import java.io.File;

public interface DownloadFileListener {
    void downloadFailed();

    void onProgressUpdate(Integer... values);

    void downloadSuccessful(File file);
}
