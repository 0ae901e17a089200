// Stands in for the maker's container kit environment: the application the containers run in.
package com.bytedance.ies.bullet.core

import android.app.Application

class BulletEnv {
    var application: Application? = null

    companion object {
        private val instance = BulletEnv()

        @JvmStatic
        fun getInstance(): BulletEnv = instance
    }
}
