/*
 * Classifies a link destination: non-local ones are External, and local ones become a Preview when
 * the session yields a link. Otherwise they are PlainText, including when there is no session.
 */
package com.bytedance.trae.conversation.chat.block.renderer

internal object ConversationMarkdownArtifactLinkPolicy {
    sealed interface Resolution {
        data class Preview(
            val link: String,
        ) : Resolution

        data object PlainText : Resolution
        data object External : Resolution
    }

    fun resolve(
        destination: String,
        session: ConversationMarkdownArtifactLinkSession?,
    ): Resolution {
        if (!ConversationMarkdownArtifactLinkMatcher.isPotentialArtifactDestination(destination)) {
            return Resolution.External
        }
        return session?.linkFor(destination)?.let(Resolution::Preview) ?: Resolution.PlainText
    }
}
