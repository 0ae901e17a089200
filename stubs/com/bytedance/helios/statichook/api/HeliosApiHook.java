// Stand-in for the privacy-hook SDK's call hook (com.bytedance.helios.statichook.api): no privacy
// policy is installed, so no call is intercepted and the real platform call runs.
package com.bytedance.helios.statichook.api;

public class HeliosApiHook {
    public Result preInvoke(int id, String className, String methodName, Object receiver, Object[] args,
            String returnType, ExtraInfo extraInfo) {
        return new Result(false, null);
    }

    public void postInvoke(int id, String className, String methodName, Object receiver, Object[] args,
            Object result, ExtraInfo extraInfo, boolean invoked) {
    }
}
