/*
 * Records the result, error text, payload, a log id and the elapsed milliseconds of one operation
 * and hands them to the AbsMonitor base as JSON params for the event mobile_report_event. Callers
 * stamp start and finish around the work, and a negative gap is sent as -1.
 */
package com.bytedance.badger.collect.impl.monitor.pseudo;

import com.bytedance.badger.collect.impl.monitor.AbsMonitor;

import org.json.JSONObject;

public class MobileReportMonitor extends AbsMonitor {
    private String data;
    private String uuid;
    private String errorMsg;
    private String logId;
    private boolean result;
    private long startTime;
    private long finishTime;

    public void setLogId(String logId) {
        this.logId = logId;
    }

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
        long duration = this.finishTime - this.startTime;
        params.put("duration", duration < 0 ? -1 : duration);
        params.put("result", this.result);
        params.put("errorMsg", this.errorMsg);
        params.put("data", this.data);
        // This monitor sends logId where the sibling monitors send cdid.
        params.put("logId", this.logId);
        return params;
    }

    @Override
    protected void clear() {
        // Resets the per-run fields but keeps logId and uuid, so both carry into the next report
        // unless set again.
        this.data = "";
        this.result = false;
        this.startTime = 0;
        this.finishTime = 0;
        this.errorMsg = "";
    }

    @Override
    protected String getEventName() {
        return "mobile_report_event";
    }
}
