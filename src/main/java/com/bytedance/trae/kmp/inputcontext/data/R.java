package com.bytedance.trae.kmp.inputcontext.data;

public final class R {
    private R() {
    }
}
