/*
 * Lists the title shapes the chrome can show: plain text, text with an icon named by a resource
 * string, a title with a subtitle, or a search field with its current query.
 */
package com.bytedance.trae.kmp.ui.chrome

sealed interface TraeChromeTitle {
    data class Plain(val text: TraeUiText) : TraeChromeTitle

    data class WithIcon(
        val title: TraeUiText,
        val iconResourceName: String
    ) : TraeChromeTitle

    data class WithSubtitle(
        val title: TraeUiText,
        val subtitle: TraeUiText
    ) : TraeChromeTitle

    data class Search(
        val placeholder: TraeUiText,
        val query: String
    ) : TraeChromeTitle
}
