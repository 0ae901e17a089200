/*
 * A property reference object that reads iconUrl from a ShareCommandTag receiver; the cast throws
 * for any other receiver type.
 */
package com.bytedance.trae.conversation.chat.share

import kotlin.jvm.internal.PropertyReference1Impl

private object ShareCommandTagIconUrlProperty : PropertyReference1Impl(
    ShareCommandTag::class.java,
    "iconUrl",
    "getIconUrl()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as ShareCommandTag).iconUrl
}
