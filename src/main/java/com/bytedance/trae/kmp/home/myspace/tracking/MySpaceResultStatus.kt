/*
 * Outcome values sent as result_status; only Fail lets an error code through.
 */
package com.bytedance.trae.kmp.home.myspace.tracking

enum class MySpaceResultStatus(val value: String) {
    Success("success"),
    Fail("fail"),
    NoResult("no_result"),
    Cancel("cancel"),
}
