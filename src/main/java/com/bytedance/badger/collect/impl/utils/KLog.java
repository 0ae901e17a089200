/*
 * Routes log lines to a replaceable ILogger, giving each one the fixed tag and putting the label
 * in front of the text; setLogger(null) silences all output.
 */
package com.bytedance.badger.collect.impl.utils;

import com.bytedance.badger.collect.impl.interfaces.ILogger;
import com.bytedance.badger.collect.impl.model.DefaultLogger;

public class KLog {
    private static ILogger logger =  new DefaultLogger();
    private static final String TAG = "collect ";
    /**
     * Compile-time false, so code guarded by isDebug() does not run.
     */
    private static final boolean isDebug = false;

    public static void setLogger(ILogger iLogger){
        logger = iLogger;
    }

    public static void d(String label, String msg) {
        if(logger != null){
            logger.debug(TAG, label + msg);
        }
    }

    public static void i(String label, String msg) {
        if(logger != null){
            logger.info(TAG, label + msg);
        }
    }

    public static void w(String label, String msg) {
        if(logger != null){
            logger.warn(TAG, label + msg);
        }
    }


    public static void e(String label, String msg) {
        if(logger != null){
            logger.error(TAG, label + msg, null);
        }
    }

    /**
     * The label alone becomes the message, and the throwable carries the details.
     */
    public static void e(String label, Throwable e) {
        if(logger != null){
            logger.error(TAG, label, e);
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
