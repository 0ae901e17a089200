package com.bytedance.badger

import com.bytedance.news.common.service.manager.ServiceManager

object BadgerCoreProvider : () -> BadgerCore {
    /**
     * Looks up the registered IBadger service on every call and casts it to BadgerCore.
     */
    override fun invoke(): BadgerCore {
        val service = ServiceManager.getService(IBadger::class.java)
        // If the service is not a BadgerCore, or is null, this cast throws instead of returning.
        return service as BadgerCore
    }
}
