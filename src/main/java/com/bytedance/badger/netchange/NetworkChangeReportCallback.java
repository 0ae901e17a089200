/*
 * Handles the report outcome for a network change. Success logs whether the report was full and
 * stops the monitor. Failure logs the error, and any other result is ignored.
 */
package com.bytedance.badger.netchange;

import com.bytedance.badger.collect.impl.monitor.NetworkStatusMonitor;
import com.bytedance.badger.collect.impl.utils.KLog;
import com.bytedance.badger.data.ReportCallback;
import com.bytedance.badger.data.ReportResult;

class NetworkChangeReportCallback implements ReportCallback {

  final MobileNetworkResultCallback owner;

  NetworkChangeReportCallback(MobileNetworkResultCallback owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(ReportResult reportResult) {
    if (reportResult instanceof ReportResult.Success) {
      KLog.i("[network_monitor] ", "network change, success=" + ((ReportResult.Success) reportResult).isFull());
      // The monitor is stopped only when it reports itself as started. The context for getInstance
      // is reached through owner.handler.
      if (NetworkStatusMonitor.isStarted()) {
        NetworkStatusMonitor.getInstance(owner.handler.context).stop();
      }
    } else if (reportResult instanceof ReportResult.Failure) {
      KLog.e("[network_monitor] ", "network change, error=" + ((ReportResult.Failure) reportResult).getError());
    }
  }
}
