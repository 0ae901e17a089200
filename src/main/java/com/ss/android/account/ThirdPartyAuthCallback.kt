/*
 * Delivers the ThirdPartyAuthResult of a third-party authorization request back to the caller.
 */
package com.ss.android.account

interface ThirdPartyAuthCallback {
  fun onResult(result: ThirdPartyAuthResult)
}
