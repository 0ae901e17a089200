package com.bytedance.badger.utils

import android.os.Binder
import android.os.Parcel
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog

internal class ResultBinder(
    val state: IsolatedConnection,
    val peer: IsolatedConnection
) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Only transaction code 1 carries a result; every other code goes to the default Binder
        // handling.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags)
        }

        try {
            data.enforceInterface(BadgerCore.getObfString(4155359961981177123))
            // Fields are read in the order the sender wrote them; only the second string is kept.
            data.readString()
            val result = data.readString()
            data.readString()
            data.readInt()

            // resultState: 0 = pending, 1 = delivered, 2 = caller timed out
            if (state.resultState.compareAndSet(0, 1)) {
                state.result.set(result)
                BadgerLog.info(
                    "vivo#",
                    "get result done, t=${Thread.currentThread().name}"
                )
            } else {
                VivoIdTransfer.transferHandler.post(
                    TimingReportTask(this, result.orEmpty())
                )
            }

            reply?.writeNoException()
            return true
        } catch (t: Throwable) {
            state.error.set(t)
            return true
        } finally {
            // Every path ends here, but the shared done flag lets only one path, here or in the
            // failure handler, unbind and release the latch.
            val unbind = {
                state.unbinder.unbindServices(state.accountConnection, peer)
            }
            VivoIdTransfer.runOnce(state.done, state.latch, unbind)
        }
    }
}
