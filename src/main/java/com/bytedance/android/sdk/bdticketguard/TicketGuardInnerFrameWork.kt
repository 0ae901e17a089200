/*
 * Gives a shared logging shortcut and holds the current TicketGuardManager, whose init param
 * supplies the application context, which stays null until manager is set.
 */
package com.bytedance.android.sdk.bdticketguard

import android.content.Context

object TicketGuardInnerFrameWork {
    @JvmStatic
    @Deprecated("use TGLog instead", ReplaceWith("TGLog.d(TAG, msg)", "com.bytedance.android.sdk.bdticketguard.TGLog"))
    fun log(msg: String) {
        TGLog.d("TicketGuardManager", msg)
    }

    @Volatile
    var manager: TicketGuardManager? = null

    fun getApplicationContext(): Context? {
        return manager?.ticketGuardInitParam?.applicationContext
    }
}
