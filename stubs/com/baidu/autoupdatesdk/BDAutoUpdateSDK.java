// Stand-in for the Baidu auto-update SDK's BDAutoUpdateSDK: the Baidu update service is not
// reachable from here, so a check answers "no update".
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }
}
