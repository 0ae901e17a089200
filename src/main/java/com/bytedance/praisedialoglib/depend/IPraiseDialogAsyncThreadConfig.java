/*
 * Lets the host app decide which thread runs the dialog's background work.
 */
package com.bytedance.praisedialoglib.depend;

/**
 * Runs the rating dialog's background work on the host's threads.
 */
public interface IPraiseDialogAsyncThreadConfig {

    void execute(Runnable runnable);
}
