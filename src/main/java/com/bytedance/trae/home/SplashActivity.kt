/*
 * Chooses at launch between the consent dialog and the next screen. With consent stored it runs
 * the splash init period and moves on. Otherwise it shows a dialog that cannot be cancelled, whose
 * legal text links the terms and privacy pages to a web view activity. Agreeing stores consent
 * first, so later starts skip the dialog. Either way, openHome starts the home or login screen and
 * finishes the splash.
 */
package com.bytedance.trae.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.lego.init.InitScheduler
import com.bytedance.lego.init.model.InitPeriod
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.home.privacy.PrivacyWebViewActivity
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * The launcher. With consent given it goes straight to the home screen (the login screen while
 * nobody is signed in); on a first start it shows the privacy consent dialog over the splash: Agree
 * records consent and goes on the same way, Disagree leaves the app at the consent screen.
 */
class SplashActivity : Activity() {

    /**
     * Set only when the dialog is shown; other code can read it, but only this class writes it.
     */
    var privacyDialog: Dialog? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_splash)
        if (PrivacyManager.isPrivacyAgreed(this)) {
            // The splash init period runs only on this path; going home after consent skips it.
            InitScheduler.runPeriod(this, InitPeriod.SPLASH_SUPER2ONCREATEEND)
            openHome()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_privacy)
        // Back and outside taps cannot close it, so the user has to choose.
        dialog.setCancelable(false)
        // 86% of the screen width, truncated: on a 1080px screen that is 928px.
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.86f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val legalNotice = dialog.requireViewById<TextView>(R.id.tv_legal_notice)
        legalNotice.text = legalNoticeText()
        // Without this movement method the ClickableSpans in the text would not receive taps.
        legalNotice.movementMethod = LinkMovementMethod.getInstance()
        dialog.requireViewById<View>(R.id.btn_agree).setOnClickListener {
            PrivacyManager.agree(this)
            dialog.dismiss()
            openHome(afterConsent = true)
        }
        dialog.requireViewById<View>(R.id.btn_disagree).setOnClickListener {
            // Disagree only sends the task to the background; the dialog stays up and nothing is
            // recorded.
            moveTaskToBack(true)
        }
        privacyDialog = dialog
        dialog.show()
        AppInitReporter.reportPrivacyShow()
    }

    private fun legalNoticeText(): SpannableString {
        val terms = getString(R.string.trae_privacy_dialog_terms)
        val privacy = getString(R.string.trae_privacy_dialog_privacy)
        val text = getString(R.string.trae_privacy_dialog_legal_notice, terms, privacy)
        val spannable = SpannableString(text)
        linkTo(spannable, text.indexOf(terms), terms, PrivacyManager.TERMS_URL)
        // The privacy title is searched for only after the terms title ends, so a privacy word
        // that also occurs in or before the terms text still links the right place.
        linkTo(spannable, text.indexOf(privacy, text.indexOf(terms) + terms.length), privacy, PrivacyManager.PRIVACY_URL)
        return spannable
    }

    /**
     * Links exactly title.length characters from start, opening the web view activity with that
     * title and URL.
     */
    private fun linkTo(text: SpannableString, start: Int, title: String, url: String) {
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyWebViewActivity.start(this@SplashActivity, title, url)
            }
        }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Goes home only when the login service exists and reports a logged-in account. afterConsent
     * adds a report only when the login screen follows consent. finish always closes the splash.
     */
    private fun openHome(afterConsent: Boolean = false) {
        if (ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.isLogin == true) {
            startActivity(Intent(this, TaskActivity::class.java))
        } else {
            AccountLoginActivity.start(this)
            if (afterConsent) AppInitReporter.reportPrivacyClickToLoginShow()
        }
        finish()
    }
}
