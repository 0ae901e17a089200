// Stand-in for the account SDK's dialog content alignment.
package com.bytedance.sdk.account.dialog

enum class Gravity { CENTER }

/** The account SDK's dialog button styles. */
enum class AccountButtonStyle { NORMAL }
