/*
 * Records the result flag, error text, payload, id and elapsed milliseconds of one operation and
 * hands them to the AbsMonitor base as a JSON parameter object under the event name
 * mobile_get_sign_event. Callers fill fields through the setters and bracket the work with
 * setStartTime and setFinishTime before the base reads getParams.
 */
package com.bytedance.badger.collect.impl.monitor.pseudo;

import com.bytedance.badger.collect.impl.monitor.AbsMonitor;

import org.json.JSONObject;

public class MobileGetSignMonitor extends AbsMonitor {
    private String data;
    private String uuid;
    private String errorMsg;
    private boolean result;
    private long startTime;
    private long finishTime;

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

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();
        // Elapsed time is the gap between the two wall-clock stamps; a start of 1000 with no
        // finish stamp (still 0) gives -1000, which is reported as -1, while two unset stamps give
        // 0.
        long duration = this.finishTime - this.startTime;
        params.put("duration", duration < 0 ? -1 : duration);
        params.put("result", this.result);
        params.put("errorMsg", this.errorMsg);
        params.put("data", this.data);
        // The id goes out under the key cdid, matching the sibling monitors.
        params.put("cdid", this.uuid);
        return params;
    }

    @Override
    protected void clear() {
        // Resets the per-run fields to empty or zero but leaves uuid untouched, so an id set once
        // carries into later reports.
        this.data = "";
        this.result = false;
        this.startTime = 0;
        this.finishTime = 0;
        this.errorMsg = "";
    }

    @Override
    protected String getEventName() {
        return "mobile_get_sign_event";
    }
}
