// Stand-in for the open SDK's verify-code panel. The SMS code it asks for is checked by the open platform's server,
// which is not here: the panel names the phone it would verify and can only be closed, which answers cancel.
package com.bytedance.sdk.open.aweme.lynx_auth.ui

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity

object AuthVerifyCodePanel {
    interface AuthVerifyCodeListener {
        fun onCancel()
        fun onSuccess()
    }

    @JvmStatic
    fun showPanel(activity: FragmentActivity, mobile: String, clientKey: String?, listener: AuthVerifyCodeListener?) {
        AlertDialog.Builder(activity).setMessage(mobile).setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { listener?.onCancel() }.show()
    }
}
