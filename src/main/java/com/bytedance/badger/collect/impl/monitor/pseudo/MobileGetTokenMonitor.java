/*
 * Records the result, error text, payload, id and two elapsed spans of one operation, then hands
 * them to the AbsMonitor base as JSON params for the event mobile_get_token_event. The caller
 * brackets the whole operation with setStartTime and setFinishTime. NetworkManager brackets only
 * its token request with setStartRequestTime and setFinishRequestTime, so request_duration is a
 * sub-span of duration.
 */
package com.bytedance.badger.collect.impl.monitor.pseudo;

import com.bytedance.badger.collect.impl.monitor.AbsMonitor;

import org.json.JSONObject;

public class MobileGetTokenMonitor extends AbsMonitor {
    private String data;
    private String uuid;
    private String errorMsg;
    private boolean result;
    private long startTime;
    private long finishTime;
    /**
     * Stamped by NetworkManager.fetchMobilePseudoCodeToken just before and after the service call,
     * not by the caller of this monitor.
     */
    private long startRequestTime;
    private long finishRequestTime;

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    public void setFinishTime() {
        this.finishTime = System.currentTimeMillis();
    }

    public void setStartRequestTime() {
        this.startRequestTime = System.currentTimeMillis();
    }

    public void setFinishRequestTime() {
        this.finishRequestTime = System.currentTimeMillis();
    }

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();
        long duration = this.finishTime - this.startTime;
        // Both spans use the same clamping: a request stamped at 2000 and 2400 gives 400, and any
        // negative gap, such as an unset finish stamp, is reported as -1.
        long requestDuration = this.finishRequestTime - this.startRequestTime;
        params.put("duration", duration < 0 ? -1 : duration);
        params.put("request_duration", requestDuration < 0 ? -1 : requestDuration);
        params.put("result", this.result);
        params.put("errorMsg", this.errorMsg);
        params.put("data", this.data);
        params.put("cdid", this.uuid);
        return params;
    }

    @Override
    protected void clear() {
        // Resets the outer timing, result, payload and error; uuid is kept.
        this.data = "";
        this.result = false;
        this.startTime = 0;
        this.finishTime = 0;
        this.errorMsg = "";
    }

    @Override
    protected String getEventName() {
        return "mobile_get_token_event";
    }
}
