/*
 * Hands out one shared C-like Prism4j grammar for the listed language names and null for any
 * other, which leaves that code unhighlighted. The grammar is built once, on first use, and the
 * same instance serves every listed language.
 */
package io.noties.markwon.syntax

import io.noties.prism4j.GrammarLocator
import io.noties.prism4j.Prism4j
import java.util.regex.Pattern

/**
 * The grammars code blocks are highlighted with: one C-like grammar (comments, strings, keywords,
 * numbers) for the C family of languages; other languages stay plain.
 */
class GrammarLocatorDef : GrammarLocator {
    private val clike: Prism4j.Grammar by lazy {
        Prism4j.grammar(
            "clike",
            Prism4j.token("comment", Prism4j.pattern(Pattern.compile("//.*|/\\*[\\s\\S]*?(?:\\*/|$)"), false, true)),
            Prism4j.token("string", Prism4j.pattern(Pattern.compile("([\"'])(?:\\\\(?:\\r\\n|[\\s\\S])|(?!\\1)[^\\\\\\r\\n])*\\1"), false, true)),
            Prism4j.token(
                "keyword",
                Prism4j.pattern(
                    Pattern.compile(
                        "\\b(?:if|else|while|do|for|return|in|instanceof|function|new|try|throw|catch|finally|null|break|continue|" +
                            "class|interface|fun|val|var|const|static|public|private|protected|void|int|long|char|float|double|struct|switch|case|default|import|package)\\b"
                    )
                )
            ),
            Prism4j.token("boolean", Prism4j.pattern(Pattern.compile("\\b(?:true|false)\\b"))),
            Prism4j.token("number", Prism4j.pattern(Pattern.compile("\\b0x[\\da-f]+\\b|(?:\\b\\d+\\.?\\d*|\\B\\.\\d+)(?:e[+-]?\\d+)?", Pattern.CASE_INSENSITIVE))),
            Prism4j.token("operator", Prism4j.pattern(Pattern.compile("[<>]=?|[!=]=?=?|--?|\\+\\+?|&&?|\\|\\|?|[?*/~^%]"))),
            Prism4j.token("punctuation", Prism4j.pattern(Pattern.compile("[{}\\[\\];(),.:]")))
        )
    }

    /**
     * The match is case-sensitive: "kotlin" gets the grammar, while "Kotlin" or "python" gets
     * null.
     */
    override fun grammar(prism4j: Prism4j, language: String): Prism4j.Grammar? =
        if (language in LANGUAGES) clike else null

    override fun languages(): Set<String> = LANGUAGES

    companion object {
        private val LANGUAGES = setOf("clike", "c", "cpp", "java", "kotlin", "javascript", "js", "go", "swift")
    }
}
