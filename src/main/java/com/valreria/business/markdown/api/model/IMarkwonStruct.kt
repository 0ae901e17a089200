/*
 * Exposes a built Markwon together with its style and loading flag; maxContentWidth and payload
 * are mutable, and the rest are read-only.
 */
package com.valreria.business.markdown.api.model

import io.noties.markwon.Markwon

/** One configured markdown renderer for one message style. */
interface IMarkwonStruct {
    val loading: Boolean
    val customMarkDownInfo: CustomMarkDownInfo
    var maxContentWidth: Int?
    var payload: Map<String, Any>?
    val markwon: Markwon
}
