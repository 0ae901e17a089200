// Stand-in for the privacy-hook SDK's pre-call decision (com.bytedance.helios.statichook.api).
package com.bytedance.helios.statichook.api;

public class Result {
    private final boolean intercept;
    private final Object returnValue;

    public Result(boolean intercept, Object returnValue) {
        this.intercept = intercept;
        this.returnValue = returnValue;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public Object getReturnValue() {
        return returnValue;
    }
}
