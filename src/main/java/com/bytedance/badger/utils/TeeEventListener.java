/*
 * Forwards each event raised by the TEE provider, with its name and parameters unchanged, to
 * BadgerLog's monitor.
 */
package com.bytedance.badger.utils;

import com.bytedance.badger.BadgerLog;
import com.bytedance.bd_sec_tee.core.TeeProvider;

import org.json.JSONObject;

class TeeEventListener implements TeeProvider.TractEvent {
    @Override
    public void onEvent(String eventName, JSONObject param) {
        BadgerLog.INSTANCE.monitor(eventName, param);
    }
}
