/*
 * Declares one setup hook that receives the Android Application instance.
 */
package com.bytedance.android.anniex.assemble.initialize

import android.app.Application

interface IAnnieXBidInitializer {

    fun init(application: Application)

}
