/*
 * A one-method factory that builds an account repository from a scope id and snapshot, bound to a
 * coroutine scope that the composition root cancels on teardown.
 */
package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.kmp.home.setting.account.data.AccountRepository
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot

import kotlinx.coroutines.CoroutineScope

fun interface AccountRepositoryFactory {
    fun create(
        scopeId: Long,
        snapshot: PlatformAccountSnapshot,
        ownerScope: CoroutineScope
    ): AccountRepository
}
