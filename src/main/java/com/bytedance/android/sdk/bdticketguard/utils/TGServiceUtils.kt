/*
 * Looks up an IService implementation in ServiceManager by reified type, so callers pass no Class.
 */
package com.bytedance.android.sdk.bdticketguard.utils

import com.bytedance.news.common.service.manager.IService
import com.bytedance.news.common.service.manager.ServiceManager

object TGServiceUtils {
    inline fun <reified T : IService> getService(): T {
        return ServiceManager.getService(T::class.java)
    }
}
