/*
 * Describes a third-party auth request; type defaults to IS_AUTHORIZE_ONLY.
 */
package com.ss.android.account

data class ThirdPartyAuthParams(
  var type: ThirdPartyAuthType = ThirdPartyAuthType.IS_AUTHORIZE_ONLY,
  var platform: String,
  var needRawData: Boolean,
)
