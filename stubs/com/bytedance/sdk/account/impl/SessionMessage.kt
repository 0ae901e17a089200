// Stand-in for the account (passport) SDK's session message: the message the server attached to a logout (held by LogoutContent).
package com.bytedance.sdk.account.impl

class SessionMessage
