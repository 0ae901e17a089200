// Stands in for the maker's web container kit: a web page to load (its url) and the globals handed to it.
package com.bytedance.android.anniex.web.model

class AnnieXWebModel(val bid: String, val url: String) {
    val globalProps: MutableMap<String, Any?>? = mutableMapOf()
}
