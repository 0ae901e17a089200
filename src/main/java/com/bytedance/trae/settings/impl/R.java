package com.bytedance.trae.settings.impl;

public final class R {
  private R() {}
}
