/*
 * Holds the relative server path for document mention requests as a compile-time constant.
 */
package com.bytedance.trae.kmp.inputcontext.data

object LarkDocsEndpoint {
    const val PATH = "/api/remote/v1/lark/documents/mention"
}
