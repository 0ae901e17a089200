package com.bytedance.kmp.network

import kotlinx.serialization.Serializable

@Serializable
class Header {

    /**
     * the name of this header
     */
    var name: String = ""

    /**
     * the value of this header
     */
    var value: String = ""

    /**
     * Leaves name and value as empty strings, needed for deserialization defaults.
     */
    constructor()

    constructor(name: String, value: String) {
        this.name = name
        this.value = value
    }

    /**
     * Quotes both fields so empty values stay visible.
     */
    override fun toString(): String {
        return "name='$name', value='$value'"
    }
}
