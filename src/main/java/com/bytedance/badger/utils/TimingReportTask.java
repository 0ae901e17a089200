/*
 * Runnable that hands VivoIdTransfer the owner's cached ID, the event name, the milliseconds
 * elapsed between the owner's recorded start time and the moment it runs, and the owner's async
 * setter.
 */
package com.bytedance.badger.utils;

final class TimingReportTask implements Runnable {
    final ResultBinder owner;
    final String eventName;

    @Override
    public final void run() {
        VivoIdTransfer.INSTANCE.handleLateOpenId(
                owner.getState().getCachedId(),
                eventName,
                System.currentTimeMillis() - owner.getState().getStartTime(),
                owner.getState().getAsyncSetter()
        );
    }

    TimingReportTask(ResultBinder owner, String eventName) {
        this.owner = owner;
        this.eventName = eventName;
    }
}
