package com.bytedance.praisedialoglib.depend;

/**
 * The host's look for the rating dialog.
 */
public interface IPraiseDialogUIConfig {
}
