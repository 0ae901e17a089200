/*
 * Contract for sending signal payloads by event and monitor name, with an optional callback, or
 * directly over HTTP to a URL.
 */
package com.bytedance.push.event.sync;

import com.bytedance.push.settings.signal.sync.SignalReportConfig;

import org.json.JSONObject;

public interface ISignalReporter {

    interface ISignalReporterListener {
        /**
         * Called with the outcome flag and a message.
         */
        void onFinished(boolean succ, String msg);
    }

    void reportSignal(SignalReportConfig config, String eventName, String monitorName, JSONObject data);
    void reportSignal(SignalReportConfig config, String eventName, String monitorName, JSONObject data, ISignalReporterListener listener);
    boolean reporterSignalByHttp(String url, JSONObject data);
}
