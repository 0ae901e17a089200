package com.bytedance.trae.apm.impl;

public final class R {
    private R() {
    }
}
