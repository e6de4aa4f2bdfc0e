/*
 * Provides static logging calls at five levels, each with an optional tag, for use within the
 * package; none of these methods writes anything or keeps state, so callers can invoke them
 * freely.
 */
package encrypt;

import android.text.TextUtils;

/**
 * 日志输出已关闭，以下方法均不打印任何内容
 */
class Logger {
    private static final String TAG = "PAH";

    public static void v(String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }


    }

    public static void i(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
