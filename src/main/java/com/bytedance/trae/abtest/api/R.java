package com.bytedance.trae.abtest.api;

public final class R {
    private R() {
    }
}
