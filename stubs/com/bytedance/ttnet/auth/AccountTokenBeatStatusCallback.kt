// Stand-in for the maker's network SDK token-beat hook: asked for each request whether it waits for the token beat.
package com.bytedance.ttnet.auth

import com.bytedance.retrofit2.client.Request

interface AccountTokenBeatStatusCallback {
    fun shouldBlockCurrentRequest(request: Request): Boolean
}
