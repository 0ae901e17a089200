/*
 * Renders fenced code blocks through the shared visitCodeBlock. Once finished() reports true, the
 * raw code is replaced by customCodeHandler's output. finished() is read each time a block is
 * visited, so a render after streaming ends picks up the handler.
 */
package com.valreria.business.markdown.impl.markwon.core.spans.codeblock.replacementspan

import android.content.Context
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import com.valreria.business.markdown.impl.markwon.visitCodeBlock
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonVisitor
import org.commonmark.node.FencedCodeBlock

/**
 * The new code style: a finished fenced block shows what customCodeHandler makes of its code
 * (language, code); while the message streams, or without a handler, the code shows as is.
 */
class ReplacementCodePlugin(
    private val info: CustomMarkDownInfo,
    private val context: Context,
    private val payload: () -> Map<String, Any>?,
    private val customCodeHandler: ((String?, String) -> CharSequence)?,
    private val maxContentWidth: Int,
    private val finished: () -> Boolean,
) : AbstractMarkwonPlugin() {

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        builder.on(FencedCodeBlock::class.java) { visitor, block ->
            val code = block.literal ?: ""
            val handler = customCodeHandler
            // Handler output that is a plain String still gets syntax highlighting; any other
            // CharSequence is appended as returned. A missing literal becomes empty code.
            visitCodeBlock(
                visitor,
                block.info,
                if (handler != null && finished()) handler(block.info, code) else code,
                block
            )
        }
    }
}
