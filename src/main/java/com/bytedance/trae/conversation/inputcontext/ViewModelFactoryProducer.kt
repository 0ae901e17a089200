/*
 * Picks the view model factory for a lazily resolved owner. It uses the owner's own default
 * factory when the owner offers one, otherwise the fragment's default factory, resolving the owner
 * again on each call.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProducer(
  private val ownerProducer: Function0<ViewModelStoreOwner>,
  private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory =
    (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
      ?: fragment.defaultViewModelProviderFactory
}
