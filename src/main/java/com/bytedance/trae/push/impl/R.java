package com.bytedance.trae.push.impl;

public final class R {
  private R() {}
}
