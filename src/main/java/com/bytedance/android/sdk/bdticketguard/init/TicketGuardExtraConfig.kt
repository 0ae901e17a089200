/*
 * Static holder for app-supplied hooks. Its boot calls forward to TicketGuardBootFinishManager,
 * and the getter setter also re-evaluates the boot state.
 */
package com.bytedance.android.sdk.bdticketguard.init

object TicketGuardExtraConfig {
    @Volatile
    var deviceIdGetter: (() -> String?)? = null

    var isAppInForeGroundGetter: (() -> Boolean)? = null

    @Volatile
    var isLocalTest: () -> Boolean = { false }

    @Volatile
    var ensureManager: ITicketEnsureManager? = null

    @JvmStatic
    fun setAppBootFinishedGetter(isAppBootFinishedGetter: (() -> Boolean)?) =
        TicketGuardBootFinishManager.setAppBootFinishedGetter(isAppBootFinishedGetter)

    @JvmStatic
    fun notifyBootFinish() {
        TicketGuardBootFinishManager.notifyBootFinish()
    }

}
