package com.bytedance.trae.push.api;

public final class R {
  private R() {}
}
