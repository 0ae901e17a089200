/*
 * Gets the telephony service, then hands it to whichever ISimCardCompliance BadgerCollectApi
 * holds, or to a new DefaultSimCardComplianceImpl when it holds none, so the host's implementation
 * decides how the operator is read.
 */
package com.bytedance.badger.collect.impl.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.badger.collect.impl.api.BadgerCollectApi;
import com.bytedance.badger.collect.impl.interfaces.ISimCardCompliance;
import com.bytedance.badger.collect.impl.model.DefaultSimCardComplianceImpl;

/** SIM reads of the collect module, through the host's compliance implementation. */
public class SimUtils {

    /**
     * The SIM operator code (MCC + MNC), "" without a telephony service. Before init the default
     * compliance implementation reads it.
     */
    public static String getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service ends the read here, so the compliance implementation is never called with
        // a null manager.
        if (tm == null) {
            return "";
        }
        ISimCardCompliance compliance = BadgerCollectApi.getSimCardCompliance();
        if (compliance == null) {
            compliance = new DefaultSimCardComplianceImpl();
        }
        return compliance.getSimOperator(tm);
    }
}
