package com.bytedance.badger.api;

public final class R {
    private R() {
    }
}
