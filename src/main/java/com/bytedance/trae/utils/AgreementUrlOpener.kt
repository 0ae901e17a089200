/*
 * Starts PrivacyWebViewActivity with an empty second argument and the URL, without checking the
 * URL first.
 */
package com.bytedance.trae.utils

import android.content.Context
import com.bytedance.trae.home.privacy.PrivacyWebViewActivity

/** Opens an agreement (terms, privacy, carrier terms) in the app's web page screen. */
object AgreementUrlOpener {
    fun open(context: Context, url: String) {
        PrivacyWebViewActivity.start(context, "", url)
    }
}
