/*
 * Static log helpers that send info, debug and error messages under one fixed tag, each only while
 * isDebug is true.
 */
package org.talnemex.www.address_duty.utils;

import android.util.Log;

public class DEBUG {
    private static final String TAG = "JBCH_RADIO";
    /**
     * Private with no setter, so all three methods always log.
     */
    private static boolean isDebug = true;

    public static void i(String str) {
        if(isDebug)
        Log.i(TAG, str);
    }

    public static void d(String str) {
        if(isDebug)
        Log.d(TAG, str);
    }

    public static void e(String str) {
        if(isDebug)
        Log.e(TAG, str);
    }
}
