package com.bytedance.trae.abtest.impl;

public final class R {
    private R() {
    }
}
