/*
 * Resolves the owner on each call and returns its view model store, so the store follows the
 * current owner.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
