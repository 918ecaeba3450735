// Stand-in for the aggregator framework (host of the channel plug-in): logging, forwarded to android.util.Log.
package cc.dkmproxy.framework.util;

import android.util.Log;

public class AKLogUtil {

    private static final String TAG = "AKSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
