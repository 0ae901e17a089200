/*
 * Resolves a ViewModelStore lazily: each call asks the producer for the current owner and returns
 * that owner's store.
 */
package com.bytedance.trae.login.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
