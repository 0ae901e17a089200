/*
 * Adds click spans over runs of text that look like phone numbers as text is added to the builder,
 * passing the matched text to the config's onClick. loading() is checked for each text run at
 * render time, so a render after loading ends does link the numbers.
 */
package com.valreria.business.markdown.impl.markwon.phone

import android.text.style.ClickableSpan
import android.view.View
import com.valreria.business.markdown.api.model.PhoneNumberConfig
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.core.CorePlugin
import java.util.regex.Pattern

/**
 * Makes phone numbers in the text clickable (to phoneNumberConfig.onClick). Nothing is linked
 * without a config or while the message is loading, when a number may still be incomplete.
 */
class PhoneNumberLinkPlugin(
    private val phoneNumberConfig: PhoneNumberConfig?,
    private val loading: () -> Boolean
) : AbstractMarkwonPlugin() {

    override fun configure(registry: MarkwonPlugin.Registry) {
        // Without a config the plugin never requires CorePlugin, so no listener is registered at
        // all.
        val config = phoneNumberConfig ?: return
        registry.require(CorePlugin::class.java) { core ->
            core.addOnTextAddedListener { visitor, text, start ->
                if (loading()) return@addOnTextAddedListener
                val matcher = PHONE.matcher(text)
                while (matcher.find()) {
                    val number = matcher.group()
                    visitor.builder().setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            config.onClick(widget, number)
                        }
                    }, start + matcher.start(), start + matcher.end())
                }
            }
        }
    }

    companion object {
        /**
         * The pattern is an optional plus, a digit, 5 to 14 digits, spaces or hyphens, and a final
         * digit, 7 to 16 characters in all. It must not touch a digit, dot or word character on
         * either side. "555 1234" matches, while the digits in "id12345678" or "1.2345678" do not.
         */
        private val PHONE: Pattern = Pattern.compile("(?<![\\d.\\w])\\+?\\d[\\d -]{5,14}\\d(?![\\d.\\w])")
    }
}
