/*
 * Holds the IBadger service, fetched from ServiceManager on first access and reused afterwards.
 */
@file:JvmName("BadgerKt")

package com.bytedance.badger

import com.bytedance.news.common.service.manager.ServiceManager

internal val core: IBadger by lazy {
    ServiceManager.getService(IBadger::class.java)
}
