/*
 * Forwards responses that succeeded in the main process to BadgerNetworkHandler. It passes the
 * URL, the request start time, and the original request and response headers as name-value pairs;
 * null header lists become empty.
 */
package com.ss.android.badger

import com.bytedance.badger.network.BadgerNetworkHandler
import com.ss.android.token.ResponseData
import com.ss.android.token.ResponseHandler

class BadgerResponseHandler : ResponseHandler {

  override fun handle(response: ResponseData) {
    if (response.isSuccess && response.isMainProcess) {
      BadgerNetworkHandler.handleResponse(
        response.url,
        response.requestStartTime,
        response.originalRequestHeaders.orEmpty().map { it.name to it.value },
        response.responseHeaders.orEmpty().map { it.name to it.value }
      )
    }
  }
}
