// Stand-in for the account (passport) SDK's token-manager header: one request or response header (name, value).
package com.ss.android.token

class TTTokenHeader(val name: String, val value: String)
