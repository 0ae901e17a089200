/*
 * Base class for tracking events. report reads the shared common config, drops some events by
 * random sampling, adds fixed SDK fields to the subclass's params, and hands the event name and
 * params to the config's onEventDepend. Subclasses supply the name, the params and a clear step
 * that runs only after a dispatch that threw no exception.
 */
package com.bytedance.badger.collect.impl.monitor;

import com.bytedance.badger.collect.impl.api.BadgerCollectApi;
import com.bytedance.badger.collect.impl.interfaces.ICommonConfig;
import com.bytedance.badger.collect.impl.utils.KLog;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * <p>
 * 埋点上报基类
 * </p>
 *
 */
public abstract class AbsMonitor {

    protected final SecureRandom random = new SecureRandom();

    /**
     *  上报数据
     */
    public void report() {
        ICommonConfig commonConfig = BadgerCollectApi.commonConfig;
        // Without a config nothing can be sent, so the event is dropped and clear is not called.
        if (commonConfig == null) {
            return;
        }

        int sampleRate = commonConfig.getSampleRate();
        if (sampleRate > 0) {
            // Only a draw of 0 passes, so about one event in sampleRate is sent. With 10, nextInt
            // returns 0 to 9 and nine draws in ten drop the event. A rate of 1 always passes, and
            // 0 or below skips sampling entirely.
            int nextInt = random.nextInt(sampleRate);
            if (nextInt != 0) {
                KLog.w("[event] ", getEventName() + " 被采样，不上报埋点");
                return;
            }
        }

        try {
            JSONObject paramsJson = getParams();

            String eventName = getEventName();

            // A null params object is still dispatched, just without the fixed fields.
            if (null != paramsJson) {
                paramsJson.putOpt("params_for_special", "uc_login");
                paramsJson.putOpt("sdk_version_code", 20082);
                paramsJson.putOpt("sdk_version_name", "0.2.0-rc.32");
                paramsJson.putOpt("device_id", commonConfig.getDeviceId());
                paramsJson.putOpt("tag", "badger");
            }

            commonConfig.onEventDepend(eventName, paramsJson);

            if (KLog.isDebug()) {
                KLog.d("[event] ", "埋点数据: " + eventName + ", " + paramsJson);
            }

            // An exception anywhere above, including in getParams or onEventDepend, skips clear,
            // so the subclass's collected state is kept.
            clear();
        } catch (Exception ignore) {
        }


    }

    protected abstract String getEventName();

    protected abstract JSONObject getParams() throws Exception;

    protected abstract void clear();
}
