/*
 * Listens for network-type and SIM-card changes and starts the mobile run through
 * PseudoCodeManager for each relevant event. Each run gets a fresh callback holding this handler,
 * so later stages can reach its context to stop NetworkStatusMonitor.
 */
package com.bytedance.badger.netchange;

import android.content.Context;

import com.bytedance.badger.collect.impl.manager.PseudoCodeManager;
import com.bytedance.badger.collect.impl.monitor.NetworkStatusMonitor;
import com.bytedance.badger.collect.impl.utils.KLog;

public class NetworkChangeHandler implements NetworkStatusMonitor.OnSimCardChangeListener, NetworkStatusMonitor.OnNetworkChangeListener {
  final Context context;

  public NetworkChangeHandler(Context context) {
    this.context = context;
  }

  @Override public void onNetworkTypeChange(String type) {
    // Only type strings that include mobile start a run. Any other value, such as wifi alone,
    // matches no case and does nothing.
    switch (type) {
      case "NETWORK_TYPE_MOBILE":
      case "NETWORK_TYPE_WIFI_AND_MOBILE":
        KLog.i("[network_monitor] ", "network change, start execute...");
        try {
          // An exception from starting the run is swallowed, so this listener method returns
          // normally.
          PseudoCodeManager.getInstance().executeMobilePseudoCode(new MobileNetworkResultCallback(this));
        } catch (Exception ignored) {
        }
        break;
    }
  }

  @Override public void onSimCardChange() {
    KLog.i("[network_monitor] ", "sim card change, start execute...");
    try {
      PseudoCodeManager.getInstance().executeMobilePseudoCode(new SimChangeResultCallback(this));
    } catch (Exception ignored) {
    }
  }
}
