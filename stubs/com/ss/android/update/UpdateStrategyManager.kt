// Stand-in for the maker's update SDK (com.ss.android.update): records how the user answered an update
// prompt (update now or cancel) in the log.
package com.ss.android.update

import android.util.Log

class UpdateStrategyManager private constructor() {
    fun applyUpdateBySelf() = decide("update_by_self")

    fun applyUpdateCancel() = decide("cancel")

    private fun decide(decision: String) {
        Log.d("UpdateStrategy", decision)
    }

    companion object {
        private val instance = UpdateStrategyManager()

        @JvmStatic
        fun getInstance(): UpdateStrategyManager = instance
    }
}
