package com.ss.android.badger

import com.ss.android.token.ResponseData
import com.ss.android.token.ResponseHandler

class BadgerResponseHandler : ResponseHandler {

  override fun handle(response: ResponseData) {
    // Failed responses and those outside the main process are ignored without any report.
    if (response.isSuccess && response.isMainProcess) {
      AccountBadger.handleRequest(
        response.url,
        response.path,
        response.originalRequestHeaders,
        response.responseHeaders,
        response.requestStartTime
      )
    }
  }
}
