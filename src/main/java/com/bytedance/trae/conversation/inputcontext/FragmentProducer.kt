/*
 * Supplies one fixed fragment as a Function0, returning it on every call.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.fragment.app.Fragment

internal class FragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
  override fun invoke(): Fragment = fragment
}
