/*
 * Handles the result of a mobile run started by a SIM-card change. Only a successful, non-empty
 * result leads to a report of kind 23, whose outcome goes to a SimChangeReportCallback holding
 * this object. Any other result logs a warning.
 */
package com.bytedance.badger.netchange;

import android.text.TextUtils;

import com.bytedance.badger.collect.impl.constants.Constants;
import com.bytedance.badger.collect.impl.pseudo.interfaces.IMobileResultCallback;
import com.bytedance.badger.collect.impl.pseudo.model.PseudoCodeResult;
import com.bytedance.badger.collect.impl.utils.KLog;
import com.bytedance.badger.data.ReportMode;
import com.bytedance.badger.network.CustomReportHandler;

import java.util.Objects;

class SimChangeResultCallback implements IMobileResultCallback {

  final NetworkChangeHandler handler;

  SimChangeResultCallback(NetworkChangeHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onComplete(Object data) {
    PseudoCodeResult result = (PseudoCodeResult) data;
    // Objects.equals tolerates a null errorCode, and TextUtils.isEmpty counts null data as empty,
    // so neither null throws here.
    if (Objects.equals(result.errorCode, Constants.StatusCode.SUCCESS) && !TextUtils.isEmpty(result.data)) {
      final SimChangeReportCallback reportCallback = new SimChangeReportCallback(this);
      CustomReportHandler.INSTANCE.report(
          23,
          ReportMode.GetReport.INSTANCE,
          reportCallback,
          true
      );
    } else {
      KLog.w("[init] ", "sim card change error: " + result.errorMsg);
    }
  }
}
