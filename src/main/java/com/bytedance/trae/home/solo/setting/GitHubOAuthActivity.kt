/*
 * Runs the connector OAuth flow for the GitHub provider and turns its status string into an
 * activity result. Callers launch it with newConnectIntent and read RESULT_OK or RESULT_CANCELED.
 */
package com.bytedance.trae.home.solo.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.conversation.plugin.authorization.PluginConnectorOAuthManager

/**
 * Connects the user's GitHub account through the connector OAuth (the provider's authorize page,
 * polled until the grant lands) and finishes with RESULT_OK once granted, RESULT_CANCELED otherwise.
 */
class GitHubOAuthActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, so a recreated activity starts the flow again; only the
        // exact status "success" gives RESULT_OK.
        PluginConnectorOAuthManager.startWebViewAuth(this, GITHUB_PROVIDER) { status ->
            setResult(if (status == "success") RESULT_OK else RESULT_CANCELED)
            finish()
        }
    }

    companion object {
        private const val GITHUB_PROVIDER = "github"

        fun newConnectIntent(context: Context): Intent = Intent(context, GitHubOAuthActivity::class.java)
    }
}
