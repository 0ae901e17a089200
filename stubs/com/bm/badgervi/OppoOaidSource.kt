// Stand-in for the badger helper library's Oppo OAID source (com.bm.badgervi), which the tree does
// not hold: one blocking fetch through the tree's OppoIdHelper (the system id provider), its
// outcome as an OaidInfo.
package com.bm.badgervi

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.bytedance.badger.oaid.OaidInfo
import com.bytedance.badger.utils.OaidCallback
import com.bytedance.badger.utils.OaidError
import com.bytedance.badger.utils.OppoIdHelper
import java.util.concurrent.CountDownLatch

object OppoOaidSource {

    /** Blocks until OppoIdHelper answers; its own timeout ends a fetch that gets no answer. */
    fun fetchOaid(context: Context): OaidInfo? {
        val thread = HandlerThread("Badger-Oppo-Oaid").apply { start() }
        val helper = OppoIdHelper(context, Handler(thread.looper), "1", "1")
        val info = OaidInfo()
        val latch = CountDownLatch(1)
        try {
            helper.fetch(object : OaidCallback {
                override fun onSuccess(oaid: String) {
                    info.vendor = oaid
                    latch.countDown()
                }

                override fun onFailure(error: OaidError) {
                    info.error = error.describe()
                    latch.countDown()
                }
            })
            latch.await()
        } finally {
            helper.shutdown()
            thread.quitSafely()
        }
        return info
    }
}
