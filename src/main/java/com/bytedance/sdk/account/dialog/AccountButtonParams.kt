/*
 * Describes one dialog button: mutable label and listener, with a fixed style defaulting to
 * NORMAL.
 */
package com.bytedance.sdk.account.dialog

import android.view.View

class AccountButtonParams @JvmOverloads constructor(
        var text: String,
        var onClickListener: View.OnClickListener? = null,
        val style: AccountButtonStyle = AccountButtonStyle.NORMAL
)
