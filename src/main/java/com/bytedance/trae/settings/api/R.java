package com.bytedance.trae.settings.api;

public final class R {
  private R() {}
}
