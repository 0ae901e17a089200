/*
 * Holds two login states. LoginStatePairKt maps them by ordinal, so their order matters.
 */
package com.bytedance.badger.report;

public enum LoginState {
  NOT_LOGGED_IN, LOGGED_IN;
}
