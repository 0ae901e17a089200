/*
 * Decides whether the text at index opens a fenced code block, returning a parser with the fence
 * character, run length and indent, or null.
 */
package io.noties.markwon.maybe

import org.commonmark.internal.util.Parsing

// Code block
fun checkOpener(line: CharSequence, index: Int, indent: Int): MaybeFencedCodeBlockParser? {

  var backticks = 0
  var tildes = 0
  val len = line.length
  loop@ for (i in index until len) {
    when (line[i]) {
      '`' -> backticks++
      '~' -> tildes++
      else -> break@loop
    }
  }

  // A mixed run such as ``~ gives null, and a backtick fence also fails when another backtick
  // follows later in the line, as in ```a`b.
  if (backticks >= 3 && tildes == 0) {
    if (Parsing.find('`', line, index + backticks) == -1) {
      return MaybeFencedCodeBlockParser('`', backticks, indent)
    }
  } else if (tildes >= 3 && backticks == 0) {
    return MaybeFencedCodeBlockParser('~', tildes, indent)
  }
  return null
}
