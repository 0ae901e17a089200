package com.bytedance.praisedialoglib.callback;

/**
 * Handed to the host when the rating dialog shows.
 */
public interface IPraiseDialogCallback {
}
