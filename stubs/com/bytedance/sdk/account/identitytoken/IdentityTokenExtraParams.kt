// Stand-in for the account SDK's identity-token extras: what the host adds to each identity-token request (its A/B group).
package com.bytedance.sdk.account.identitytoken

class IdentityTokenExtraParams(val abTestGroup: String = "")
