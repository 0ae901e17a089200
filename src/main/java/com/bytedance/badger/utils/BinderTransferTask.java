/*
 * Runnable that passes remoteBinder and a ResultBinder to another process through the
 * TransferInterface behind binder. Both a false return and any thrown error are reported through
 * the owner's callback, along with its account connection and the task connection. A successful
 * transfer produces no signal here.
 */
package com.bytedance.badger.utils;

import android.os.IBinder;

import ipc.transfer.aidl.TransferHelper;
import ipc.transfer.aidl.TransferInterface;

// 跨进程传递binder
final class BinderTransferTask implements Runnable {
    final IsolatedConnection owner;
    final IBinder binder;
    final IBinder remoteBinder;
    final ResultBinder target;
    final IsolatedConnection task;

    @Override
    public final void run() {
        TransferInterface transfer = TransferHelper.asInterface(binder);

        try {
            // A false return is turned into an IllegalStateException, so both failure paths share
            // the same callback shape.
            if (!transfer.transfer(remoteBinder, target)) {
                // 传递失败
                owner.getCallback().invoke(owner.getAccountConnection(), task, new IllegalStateException("transfer returned false"));
            }
        } catch (Throwable t) {
            owner.getCallback().invoke(owner.getAccountConnection(), task, t);
        }
    }

    BinderTransferTask(IsolatedConnection owner, IBinder binder, IBinder remoteBinder, ResultBinder target, IsolatedConnection task) {
        this.owner = owner;
        this.binder = binder;
        this.remoteBinder = remoteBinder;
        this.target = target;
        this.task = task;
    }
}
