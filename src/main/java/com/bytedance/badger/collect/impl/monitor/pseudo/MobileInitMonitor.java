/*
 * Holds the operator name, network type and id observed at an initialisation step and emits them
 * as JSON params for the event mobile_init_event. Unlike the other monitors it records no timing
 * or result.
 */
package com.bytedance.badger.collect.impl.monitor.pseudo;

import com.bytedance.badger.collect.impl.monitor.AbsMonitor;

import org.json.JSONObject;

public class MobileInitMonitor extends AbsMonitor {
    private String operatorName;
    private String networkType;
    private String uuid;

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put("operatorName", this.operatorName);
        params.put("networkType", this.networkType);
        params.put("cdid", this.uuid);
        return params;
    }

    @Override
    protected void clear() {
        // Blanks the operator and network type to empty strings but keeps uuid, so cdid persists
        // across reports.
        this.operatorName = "";
        this.networkType = "";
    }

    @Override
    protected String getEventName() {
        return "mobile_init_event";
    }
}
