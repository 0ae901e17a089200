// Stand-in for the maker's shared-code network SDK: the protocol a response came over.
package com.bytedance.kmp.network

enum class Protocol {
    HTTP_1_0,
    HTTP_1_1,
    HTTP_2,
    QUIC,
}
