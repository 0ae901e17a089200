package com.bytedance.bd_sec_tee;

public final class R {
    private R() {
    }
}
