package com.bytedance.trae.keva;

public final class R {
    private R() {
    }
}
