// Stand-in for the account (passport) SDK's sign-in callback: the signed-in user, or the passport's error.
package com.bytedance.sdk.account.api.callback

import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.call.UserApiResponse

abstract class LoginByTicketCallback : CommonCallBack<UserApiResponse>()
