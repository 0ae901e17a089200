/*
 * Each method takes the system service or object that the read needs and returns what the matching
 * platform call returns. An implementation therefore decides whether, and how, each SIM,
 * subscription and interface read reaches the platform.
 */
package com.bytedance.badger.collect.impl.interfaces;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/**
 * The SIM and network-interface reads of the collect module, so a host can route them through its
 * privacy checks.
 */
public interface ISimCardCompliance {
    String getSimOperator(TelephonyManager telephonyManager);

    int getNetworkType(TelephonyManager telephonyManager);

    String getSimSerialNumber(TelephonyManager telephonyManager);

    Enumeration<NetworkInterface> getNetworkInterfaces();

    List<SubscriptionInfo> getActiveSubscriptionInfoList(SubscriptionManager subscriptionManager);

    String getIccId(SubscriptionInfo subscriptionInfo);
}
