// Stand-in for the account (passport) SDK's host hook that tags the SDK's own requests with a header.
package com.ss.android.account

import com.ss.android.TTHeader

fun interface RequestTagHeaderProvider {
    /** The header to add, or null; [isAutoRequest] when the SDK sends the request by itself. */
    fun getRequestTagHeader(isAutoRequest: Boolean): TTHeader?
}
