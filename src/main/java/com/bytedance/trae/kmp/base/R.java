package com.bytedance.trae.kmp.base;

public final class R {
    private R() {
    }
}
