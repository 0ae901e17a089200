package com.bytedance.trae.update.api;

public final class R {
  private R() {}
}
