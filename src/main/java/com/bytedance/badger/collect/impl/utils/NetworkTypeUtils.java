/*
 * Answers two network questions from ConnectivityManager. getNetworkStatus scans every network for
 * Wi-Fi and cellular transports, while isNetReady looks only at the active one. A missing
 * ConnectivityManager gives NONE or false.
 */
package com.bytedance.badger.collect.impl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Which kinds of network the device is on: "NETWORK_TYPE_WIFI_AND_MOBILE" when a Wi-Fi and a
 * cellular network are both up, else "NETWORK_TYPE_WIFI", "NETWORK_TYPE_MOBILE" or
 * "NETWORK_TYPE_NONE".
 */
public class NetworkTypeUtils {
    public static final String NETWORK_TYPE_NONE = "NETWORK_TYPE_NONE";
    public static final String NETWORK_TYPE_WIFI = "NETWORK_TYPE_WIFI";
    public static final String NETWORK_TYPE_MOBILE = "NETWORK_TYPE_MOBILE";
    public static final String NETWORK_TYPE_WIFI_AND_MOBILE = "NETWORK_TYPE_WIFI_AND_MOBILE";

    public static String getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_TYPE_NONE;
        }
        boolean wifi = false;
        boolean mobile = false;
        // All networks are scanned, not only the default one, so cellular still counts while Wi-Fi
        // carries the traffic.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            // A network that went away after getAllNetworks has null capabilities and is skipped.
            if (capabilities == null) {
                continue;
            }
            // The flags only ever turn on, and one network with both transports sets both.
            wifi |= capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            mobile |= capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        // Wi-Fi and cellular both up gives WIFI_AND_MOBILE, and cellular alone gives MOBILE. No
        // network, or none with readable capabilities, gives NONE.
        if (wifi && mobile) {
            return NETWORK_TYPE_WIFI_AND_MOBILE;
        }
        if (wifi) {
            return NETWORK_TYPE_WIFI;
        }
        return mobile ? NETWORK_TYPE_MOBILE : NETWORK_TYPE_NONE;
    }

    public static boolean isNetReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false. The answer can differ from getNetworkStatus, which
        // ignores which network is active.
        return info != null && info.isConnected();
    }
}
