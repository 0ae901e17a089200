/*
 * Tracks a move from Wi-Fi onto cellular and back: two result flags, an error text and three
 * wall-clock stamps (switch start, switch finish, cellular release). These are emitted as JSON
 * params for the event mobile_wifi_switch_event. getParams sends both the raw stamps and three
 * derived spans, each clamped to -1 when negative. clear resets every field, including the id.
 */
package com.bytedance.badger.collect.impl.monitor.pseudo;

import com.bytedance.badger.collect.impl.monitor.AbsMonitor;

import org.json.JSONObject;

public class MobileWifiSwitchMonitor extends AbsMonitor {
    private boolean wifiToCellularResult;
    private boolean cellularToWifiResult;
    private long startSwitchCellularTime;
    private long finishSwitchCellularTime;
    private long releaseCellularTime;
    private String errorMsg;
    private String uuid;

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setWifiToCellularResult(boolean result) {
        this.wifiToCellularResult = result;
    }

    public void setCellularToWifiResult(boolean result) {
        this.cellularToWifiResult = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Stamps the moment the switch to cellular begins; it is the base for two of the three spans.
     */
    public void setStartTime() {
        this.startSwitchCellularTime = System.currentTimeMillis();
    }

    public void setReleaseCellularTime() {
        this.releaseCellularTime = System.currentTimeMillis();
    }

    public void setFinishTime() {
        this.finishSwitchCellularTime = System.currentTimeMillis();
    }

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put("wifi_to_cellular_result", this.wifiToCellularResult);
        params.put("cellular_to_wifi_result", this.cellularToWifiResult);
        params.put("errorMsg", this.errorMsg);

        // Raw stamps are sent unclamped, so an unset stamp appears as 0.
        params.put("start_switch_cellular_timestamp", this.startSwitchCellularTime);
        params.put("finish_switch_cellular_timestamp", this.finishSwitchCellularTime);
        params.put("release_cellular_timestamp", this.releaseCellularTime);

        // Worked example: start 1000, finish 1300, release 5000 give a switch span of 300, release
        // minus start of 4000, and release minus finish of 3700.
        long wifiSwitchCellularDuration = this.finishSwitchCellularTime - this.startSwitchCellularTime;
        long networkDuration = this.releaseCellularTime - this.startSwitchCellularTime;
        long duration = this.releaseCellularTime - this.finishSwitchCellularTime;

        params.put("wifi_switch_cellular_duration", wifiSwitchCellularDuration < 0 ? -1 : wifiSwitchCellularDuration);
        // network_duration carries release minus finish (3700 in the example above), and duration
        // carries release minus start (4000).
        params.put("network_duration", duration < 0 ? -1 : duration);
        params.put("duration", networkDuration < 0 ? -1 : networkDuration);

        params.put("cdid", this.uuid);

        return params;
    }

    @Override
    protected void clear() {
        this.wifiToCellularResult = false;
        this.cellularToWifiResult = false;
        this.startSwitchCellularTime = 0;
        this.finishSwitchCellularTime = 0;
        this.releaseCellularTime = 0;
        this.errorMsg = "";
        // Unlike the other monitors, clear also blanks the id, so setUUID must be called again
        // before the next report.
        this.uuid = "";
    }

    @Override
    protected String getEventName() {
        return "mobile_wifi_switch_event";
    }
}
