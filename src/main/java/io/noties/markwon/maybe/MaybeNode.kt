package io.noties.markwon.maybe

import org.commonmark.node.CustomNode
import org.commonmark.node.Node

/**
 * A construct that may still be completed while the text streams in (an unclosed link); `node` is
 * what it will become. Its children hold the raw text seen so far.
 */
class MaybeNode(val node: Node) : CustomNode()
