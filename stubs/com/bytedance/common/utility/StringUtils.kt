// Stand-in for the maker's string utility (com.bytedance.common.utility.StringUtils): the XOR encoding of
// sensitive request params (each UTF-8 byte XOR 5, as hex).
package com.bytedance.common.utility

object StringUtils {
    @JvmStatic
    fun encryptWithXor(text: String): String =
        text.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it.toInt() xor 5 and 0xff) }
}
