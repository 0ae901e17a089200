/*
 * Reads BadgerConfig again on every call, so each call picks up the current delay and interval
 * settings for the given login state.
 */
package com.bytedance.badger.report;

import com.bytedance.badger.config.BadgerConfig;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

public final class LoginStatePairKt {
  // Report delay and interval, in milliseconds, configured for the given login state.
  public static final Pair loginStatePair(LoginState loginState) {
    Pair pair;
    // The switch on ordinal ties each case to declaration order, where NOT_LOGGED_IN is 0 and
    // LOGGED_IN is 1. Reordering the enum would swap the settings, and a null argument throws
    // NullPointerException.
    switch (loginState.ordinal()) {
      case 0:
        pair = new Pair(BadgerConfig.INSTANCE.getBadgerNotLoginReportDelay().getMillis(), BadgerConfig.INSTANCE.getBadgerNotLoginReportInterval().getMillis());
        break;
      case 1:
        pair = new Pair(BadgerConfig.INSTANCE.getBadgerLoginReportDelay().getMillis(), BadgerConfig.INSTANCE.getBadgerLoginReportInterval().getMillis());
        break;
      // This branch is unreachable with the two current constants. A third LoginState constant
      // would land here and throw.
      default:
        throw new NoWhenBranchMatchedException();
    }

    return pair;
  }
}
