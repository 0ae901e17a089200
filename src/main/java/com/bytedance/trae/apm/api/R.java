package com.bytedance.trae.apm.api;

public final class R {
    private R() {
    }
}
