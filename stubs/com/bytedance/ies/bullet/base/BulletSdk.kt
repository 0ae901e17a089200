// Stands in for the maker's container kit entry: readies the default bid (the kit's environment knows the application).
package com.bytedance.ies.bullet.base

import android.app.Application
import android.content.Context
import com.bytedance.ies.bullet.core.BulletEnv

object BulletSdk {
    fun ensureDefaultBidReady(context: Context) {
        val env = BulletEnv.getInstance()
        if (env.application == null) env.application = context.applicationContext as? Application
    }
}
