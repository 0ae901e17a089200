/*
 * Lists the reasons for a compensating report, each tied to a fixed integer code from 0 for no
 * compensation up to 5.
 */
package com.bytedance.badger.report;

public enum CompensateReason {
  NOT_COMPENSATE(0),
  NON_FOREGROUND_COMPENSATE(1),
  NO_NET_COMPENSATE(2),
  NO_DEVICE_FP1(3),
  FIRST_START_DID_EMPTY(4),
  LOGIN_DID_EMPTY(5);

  private final int code;
  CompensateReason(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
