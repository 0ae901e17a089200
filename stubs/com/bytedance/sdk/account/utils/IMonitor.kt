// Stand-in for the account SDK's host monitor base: the device id the host reports with (the one the app log registered).
package com.bytedance.sdk.account.utils

import com.bytedance.applog.AppLog

interface IMonitor {
    fun getDeviceId(): String = AppLog.getDid()
}
