// Stand-in for the privacy-hook SDK's call description (com.bytedance.helios.statichook.api).
package com.bytedance.helios.statichook.api;

public class ExtraInfo {
    private final boolean isStatic;
    private final String signature;

    public ExtraInfo(boolean isStatic, String signature) {
        this.isStatic = isStatic;
        this.signature = signature;
    }
}
