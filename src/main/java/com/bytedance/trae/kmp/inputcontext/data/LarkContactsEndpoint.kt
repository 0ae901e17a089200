/*
 * Holds the contacts endpoint's relative API path as a compile-time constant.
 */
package com.bytedance.trae.kmp.inputcontext.data

object LarkContactsEndpoint {
    const val PATH = "/api/remote/v1/lark_directory/candidates"
}
