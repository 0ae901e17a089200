/*
 * Places a voice transcript into editable text. The first function turns a selection into an
 * insertion range that moves a caret out of protected ranges or widens a selection to cover them
 * whole. The second function splices the transcript into that range, adding a space wherever it
 * would otherwise join two ASCII word characters.
 */
@file:JvmName("VoiceTranscriptionPolicyKt")

package com.bytedance.trae.conversation.voice

internal fun normalizeVoiceTranscriptInsertionRange(
    selectionStart: Int,
    selectionEnd: Int,
    textLength: Int,
    protectedRanges: List<VoiceTranscriptProtectedRange>,
): VoiceTranscriptInsertionRange {
    // A negative length fails with IllegalArgumentException; the endpoints are ordered and
    // clamped, so (8, 3) in text of length 5 gives 3..5.
    require(textLength >= 0)
    var rawStart = minOf(selectionStart, selectionEnd).coerceIn(0, textLength)
    var rawEnd = maxOf(selectionStart, selectionEnd).coerceIn(0, textLength)

    // A caret inside a protected range is moved past its separator.
    if (rawStart == rawEnd) {
        protectedRanges.forEach { protectedRange ->
            val protectedEnd = protectedRange.separatorEnd.coerceAtMost(textLength)
            // This matches a caret strictly inside a range or at its separator end. For a range
            // with start 5 and separatorEnd 9, a caret at 7 moves to 9, while a caret at 5 stays
            // put. Ranges are checked in list order, so a moved caret can be moved again by a
            // later range.
            if (rawStart > protectedRange.start && rawStart <= protectedEnd) {
                rawStart = protectedEnd
                rawEnd = rawStart
            }
        }
        return VoiceTranscriptInsertionRange(rawStart, rawEnd)
    }

    // A selection overlapping protected ranges is widened to cover them completely.
    protectedRanges
        .sortedBy { it.start }
        .forEach { protectedRange ->
            val protectedStart = protectedRange.start.coerceAtMost(textLength)
            val protectedEnd = protectedRange.separatorEnd.coerceAtMost(textLength)
            // Ranges are sorted by start, so widening accumulates: a selection of 3..6 over a
            // range of 5..9 becomes 3..9, which can then overlap a range starting at 8. Merely
            // touching a range does not count as overlap.
            if (rawStart < protectedEnd && rawEnd > protectedStart) {
                rawStart = minOf(rawStart, protectedStart)
                rawEnd = maxOf(rawEnd, protectedEnd)
            }
        }

    return VoiceTranscriptInsertionRange(rawStart, rawEnd)
}

internal fun insertVoiceTranscript(
    existingText: String,
    range: VoiceTranscriptInsertionRange,
    transcript: String,
): String {
    // An empty transcript returns the text unchanged, with no spacing added.
    if (transcript.isEmpty()) return existingText

    val start = range.start.coerceIn(0, existingText.length)
    // end is clamped to at least start, so a reversed range becomes an empty insertion at start.
    val end = range.end.coerceIn(start, existingText.length)
    val previous = existingText.getOrNull(start - 1)
    val next = existingText.getOrNull(end)
    val replacement = buildString {
        // Example: inserting "big" at 5 in "helloworld" gives "hello big world". No space is added
        // next to punctuation, existing spaces or non-ASCII letters.
        if (previous.needsAsciiWordBoundary(transcript.firstOrNull())) append(' ')
        append(transcript)
        if (transcript.lastOrNull().needsAsciiWordBoundary(next)) append(' ')
    }

    return existingText.replaceRange(start, end, replacement)
}

/**
 * False when either side is null, as at the edges of the text.
 */
private fun Char?.needsAsciiWordBoundary(next: Char?): Boolean = this != null &&
    next != null &&
    this.isAsciiWordCharacter() &&
    next.isAsciiWordCharacter()

private fun Char.isAsciiWordCharacter(): Boolean =
    this in 'a'..'z' ||
        this in 'A'..'Z' ||
        this in '0'..'9' ||
        this == '_'
