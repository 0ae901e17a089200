package com.bytedance.sdk.account.log.api;

public final class R {
    private R() {
    }
}
