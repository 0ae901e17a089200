package com.valreria.business.markdown.impl.markwon.parser

import org.commonmark.internal.HeadingParser

/**
 * The heading parser, registered as a custom block parser (tried before the core ones) in place
 * of commonmark's default heading parsing.
 */
class HeadingParserFactory2 : HeadingParser.Factory()
