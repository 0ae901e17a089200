/*
 * Callback interface whose single method receives a trigger configuration string.
 */
package com.bytedance.crash;

public interface IExceptionTriggerCallback {
    void onConfigChanged(String triggerConfig);
}
