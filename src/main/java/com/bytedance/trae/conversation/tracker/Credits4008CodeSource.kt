/*
 * Sources of a credits code, each with the string value used for it.
 */
package com.bytedance.trae.conversation.tracker

enum class Credits4008CodeSource(internal val value: String) {
    TopLevel("top_level"),
    DataCode("data_code")
}
