// Stand-in for the account SDK's third-party authorisation kinds and result (a host that authorises nothing answers an empty result).
package com.ss.android.account

enum class ThirdPartyAuthType { IS_AUTHORIZE_ONLY }

class ThirdPartyAuthResult
