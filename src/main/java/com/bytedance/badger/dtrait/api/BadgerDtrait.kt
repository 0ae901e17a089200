/*
 * Finds the registered IBadgerDtraitService through ServiceManager each time it is read. Nothing
 * is cached, and it gives null if the lookup throws.
 */
package com.bytedance.badger.dtrait.api

import com.bytedance.news.common.service.manager.ServiceManager

object BadgerDtrait {
    val service: IBadgerDtraitService?
        get() {
            try {
                return ServiceManager.getService(IBadgerDtraitService::class.java)
            } catch (ignored: Throwable) {
            }
            return null
        }
}
