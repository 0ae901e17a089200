/*
 * Four hooks the Application calls in order: before and after super.attachBaseContext, then before
 * and after super.onCreate.
 */
package com.bytedance.trae

import android.app.Application
import android.content.Context

/** What the Application does around its attachBaseContext and onCreate, by privacy state. */
interface ILauncher {
    fun beforeAttachBaseContext(context: Context)

    fun afterAttachBaseContext(context: Context)

    fun beforeOnCreate(application: Application)

    fun afterOnCreate(application: Application)
}
