/*
 * Either a remote image URL or no icon at all.
 */
package com.bytedance.trae.conversation.widget

/** A showcase item's icon: a remote image or none. */
sealed interface ShowcaseIcon {
    data class RemoteUrl(val url: String) : ShowcaseIcon

    object None : ShowcaseIcon
}
