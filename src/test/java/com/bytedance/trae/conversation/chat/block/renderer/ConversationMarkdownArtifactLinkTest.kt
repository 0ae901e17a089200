/*
 * Pins down how a link in a reply's markdown is tied to a file the turn changed. The matcher tries
 * an exact normalized path, then a path suffix, then a file name unique among the candidates. It
 * refuses paths that climb to a parent, web URLs and deleted files. The session hands out one link
 * per file and resolves it back only for the turn it was made in.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConversationMarkdownArtifactLinkTest {

    private val app = MarkdownChangedCodeCandidate("app/src/a.kt", "modify", false)
    private val lib = MarkdownChangedCodeCandidate("lib/src/a.kt", "add", false)
    /**
     * A Windows-style absolute path; the test expects a spelling with backslashes and a lower-case
     * drive letter to still match it.
     */
    private val readme = MarkdownChangedCodeCandidate("C:/work/README.md", "add", null)

    @Test
    fun matchesChangedFilesByPathThenSuffixThenUniqueName() {
        val candidates = listOf(app, lib, readme)
        // A leading ./ is dropped before comparing, so this is an exact path match.
        assertEquals(app, ConversationMarkdownArtifactLinkMatcher.match("./app/src/a.kt", candidates))
        // a tie on the suffix and on the name matches nothing
        assertNull(ConversationMarkdownArtifactLinkMatcher.match("src/a.kt", candidates))
        assertEquals(readme, ConversationMarkdownArtifactLinkMatcher.match("c:\\work\\README.md", candidates))
        // Climbing to a parent is refused even though the rest of the path equals app's path.
        assertNull(ConversationMarkdownArtifactLinkMatcher.match("../app/src/a.kt", candidates))
        assertNull(ConversationMarkdownArtifactLinkMatcher.match("https://x.dev/app/src/a.kt", candidates))
        assertNull(
            ConversationMarkdownArtifactLinkMatcher.match("app/src/a.kt", listOf(app.copy(fileAction = "Deleted")))
        )
    }

    @Test
    fun sessionGivesOneLinkPerFileResolvedOnlyInItsRender() {
        // The trailing lambda returns true for every call, so only matching decides which links
        // resolve.
        val session = ConversationMarkdownArtifactLinkSession("turn-1", listOf(app, lib)) { _, _ -> true }

        val link = (ConversationMarkdownArtifactLinkPolicy.resolve("app/src/a.kt", session)
            as ConversationMarkdownArtifactLinkPolicy.Resolution.Preview).link
        // A file URL for the same path gives the same link, so one file never gets two links.
        assertEquals(link, session.linkFor("file:///app/src/a.kt"))
        assertEquals(app, session.resolve(link, "turn-1"))
        assertNull(session.resolve(link, "turn-2"))
        assertEquals(ConversationMarkdownArtifactLinkPolicy.Resolution.PlainText, ConversationMarkdownArtifactLinkPolicy.resolve("src/a.kt", session))
        assertEquals(ConversationMarkdownArtifactLinkPolicy.Resolution.External, ConversationMarkdownArtifactLinkPolicy.resolve("mailto:a@b.c", session))
    }
}
