/*
 * Holds the global switches of asynchronous lottie drawing and a count of frames drawn that way.
 * The counter is synchronized, so frames drawn on several workers are each counted once.
 */
package com.airbnb.lottie.opt;

import android.util.Log;

import com.airbnb.lottie.LottieDrawable;

/**
 * Switches of the asynchronous lottie drawing. The host applies its values through the callback it
 * gives OptConfigInitInject; that callback runs when this class is first used (or, if the host
 * injects it later, as soon as it is injected).
 */
public class OptConfig extends OptConfigInitInject {

    public static boolean DEBUG = false;

    public static class Settings {
        /** Worker threads that draw lottie frames off the main thread. */
        public static int maxAsyncDrawThreads = 1;
    }

    private static long asyncDrawnBitmaps;

    static {
        // This runs after the field initializers above, so values the callback sets are not reset
        // to their defaults.
        callInit();
    }

    /** Counts the frames drawn into bitmaps off the main thread; logged in debug. */
    public static synchronized void traceAsyncDrawBitmap(LottieDrawable lottieDrawable) {
        asyncDrawnBitmaps++;
        if (DEBUG) {
            Log.d("LOTTIE", "async bitmap #" + asyncDrawnBitmaps + " of " + lottieDrawable);
        }
    }
}
