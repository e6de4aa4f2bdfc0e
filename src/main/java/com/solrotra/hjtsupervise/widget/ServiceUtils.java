/*
 * Static helpers that read ActivityManager's list of running services and compare entries by class
 * name. They can also stop a service given its class name. The class cannot be instantiated, and
 * each method takes a Context to reach the system services.
 */
package com.solrotra.hjtsupervise.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description:服务相关的工具类
 */
public class ServiceUtils {

    /**
     * Throwing here makes even a reflective instantiation fail.
     */
    private ServiceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取所有运行的服务
     *
     * @param context
     * @return
     */
    public static Set getAllRunningService(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will return instead of a capped
        // count.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        Set<String> runningServiceSet = new HashSet<String>();
        // A null or empty list yields null, not an empty set, so callers must null-check the
        // result.
        if (runningServiceInfoList == null || runningServiceInfoList.size() == 0) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo: runningServiceInfoList) {
            // Stores fully qualified class names. A class name reported more than once appears
            // only once in the set.
            runningServiceSet.add(runningServiceInfo.service.getClassName());
        }
        return runningServiceSet;
    }

    /**
     * 服务是否被开启
     *
     * @param context
     * @param serviceClassName 开启服务的类名
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList == null || runningServiceInfoList.size() == 0) {
            return isRunning;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo: runningServiceInfoList) {
            // Compares against the fully qualified name from ComponentName, so a simple name never
            // matches. serviceClassName must be non-null or this throws.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 停止指定的服务
     *
     * @param context
     * @param serviceClassName 开启服务的类名
     * @return
     */
    public static boolean stopService(Context context, String serviceClassName) {
        boolean isSuccess = false;
        try {
            // Class.forName turns the name into an explicit component. An unknown name throws
            // ClassNotFoundException, which is caught, and the method then returns false.
            Intent intent = new Intent(context, Class.forName(serviceClassName));
            // Context.stopService returns true only if a matching service was running and has been
            // stopped.
            isSuccess = context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
