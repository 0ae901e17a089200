/*
 * Gives the praise dialog its six dependency groups, one getter each: threading, app, UI, local
 * condition, network and activity launching.
 */
package com.bytedance.praisedialoglib.depend;

public interface IPraiseDialogConfig {


    IPraiseDialogAsyncThreadConfig getAsyncThreadConfig();

    IPraiseDialogAppConfig getAppConfig();

    IPraiseDialogUIConfig getUiConfig();

    IPraiseDialogLocalConditionConfig getLocalConfig();

    IPraiseDialogNetworkConfig getNetworkConfig();

    IPraiseDialogStartActivityConfig getStartActivityConfig();
}
