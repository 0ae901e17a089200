package com.bytedance.trae.utils;

public final class R {
  private R() {}
}
