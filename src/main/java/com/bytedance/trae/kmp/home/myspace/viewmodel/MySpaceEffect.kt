/*
 * Lists, as one closed type, every one-off action or outcome that can be signalled here: opening
 * previews, starting a chat, sharing, copying, scrolling, keyboard hiding and result notices.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareTarget
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

/**
 * Being sealed, a `when` over it can be exhaustive without an else branch, so adding a subtype
 * forces each such `when` to handle it.
 */
sealed interface MySpaceEffect {
    data class OpenTask(val creatorSessionId: String) : MySpaceEffect
    data class OpenLinkPreview(
        val artifact: MySpaceArtifact,
        val url: String,
    ) : MySpaceEffect
    data class OpenHtmlPreview(
        val artifact: MySpaceArtifact,
        val fromPage: String,
    ) : MySpaceEffect
    data class OpenVideoPreview(
        val artifact: MySpaceArtifact,
        val fromPage: String,
    ) : MySpaceEffect
    /**
     * Nothing here checks initialIndex against artifacts: an index of 3 with three items is out of
     * range.
     */
    data class OpenImagePreview(
        val artifacts: List<MySpaceArtifact>,
        val initialIndex: Int,
        val fromPage: String,
    ) : MySpaceEffect
    data class StartNewChatWithDocument(val document: MySpaceChatDocument) : MySpaceEffect
    data class OpenShareSheet(val target: HtmlArtifactShareTarget) : MySpaceEffect
    data class CopyLink(val url: String) : MySpaceEffect
    data class ScrollToTop(val target: MySpaceScrollTarget) : MySpaceEffect
    /**
     * Data objects carry no payload; each is a single instance, so any two emissions compare
     * equal.
     */
    data object HideKeyboard : MySpaceEffect
    data object PinSucceeded : MySpaceEffect
    data object PinFailed : MySpaceEffect
    data object UnpinSucceeded : MySpaceEffect
    data object UnpinFailed : MySpaceEffect
    data object ShareFailed : MySpaceEffect
    data class RequestLarkAuthorization(val provider: String) : MySpaceEffect
    data object LoadFailed : MySpaceEffect
}
