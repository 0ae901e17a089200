/*
 * Supplies the telephony and network values read through ISimCardCompliance by calling the Android
 * and Java platform APIs. Only getSimOperator goes through the Helios hook. The hook is asked
 * before the real call and may return its own value in place of it, and it is told the outcome
 * afterwards in either case. The other methods pass straight through to the given manager or
 * SubscriptionInfo, so their exceptions and null results reach the caller unchanged.
 */
package com.bytedance.badger.collect.impl.model;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bytedance.badger.collect.impl.interfaces.ISimCardCompliance;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class DefaultSimCardComplianceImpl implements ISimCardCompliance {

    @Override
    public String getSimOperator(TelephonyManager telephonyManager) {
        return hookedGetSimOperator(telephonyManager);
    }

    @Override
    public int getNetworkType(TelephonyManager telephonyManager) {
        return telephonyManager.getNetworkType();
    }

    @Override
    public String getSimSerialNumber(TelephonyManager telephonyManager) {
        return telephonyManager.getSimSerialNumber();
    }

    @Override
    public Enumeration<NetworkInterface> getNetworkInterfaces() {
        try {
            return NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            // A SocketException while listing interfaces becomes null, so callers must handle a
            // null enumeration as well as an empty one.
            return null;
        }
    }

    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList(SubscriptionManager subscriptionManager) {
        return subscriptionManager.getActiveSubscriptionInfoList();
    }

    @Override
    public String getIccId(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getIccId();
    }


    /**
     * Wraps TelephonyManager.getSimOperator in the hook's pre and post calls, sending the same id,
     * class name, method name, receiver and parameters to both so that they pair up.
     */
    private static String hookedGetSimOperator(TelephonyManager telephonyManager) {
        HeliosApiHook heliosApiHook = new HeliosApiHook();
        // An empty array, because getSimOperator takes no arguments.
        Object[] params = new Object[0];
        ExtraInfo extraInfo = new ExtraInfo(false, "()Ljava/lang/String;");
        final Result result = heliosApiHook.preInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", telephonyManager, params, "java.lang.String", extraInfo);
        // When the hook intercepts, the real API is never called; postInvoke gets a null result
        // and false, and the hook's own return value is cast to String and returned.
        if (result.isIntercept())  {
            heliosApiHook.postInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", telephonyManager, params, null, extraInfo, false);
            return (java.lang.String) result.getReturnValue();
        }
        java.lang.String rawResult = telephonyManager.getSimOperator();
        // On the normal path the real value goes to postInvoke with true before it is returned.
        heliosApiHook.postInvoke(102021, "android/telephony/TelephonyManager", "getSimOperator", telephonyManager, params, rawResult, extraInfo, true);
        return rawResult;
    }
}
