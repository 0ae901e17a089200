/*
 * Declares the error logger and a global slot for it, which stays null until the host assigns one.
 */
package com.valreria.business.markdown.api.depend

interface IMarkdownLogger {
    fun e(tag: String, msg: String)
}

/** Set by the host; markdown code logs through it when present. */
var markdownLoggerDelegate: IMarkdownLogger? = null
