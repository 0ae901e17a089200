/*
 * Sends plugin OAuth failures to the plugin tracker as auth-fail events, while Lark Docs and Lark
 * Contacts failures are only written as warning logs.
 */
package com.bytedance.trae.conversation.plugin.authorization

import com.bytedance.trae.conversation.tracker.PluginTracker
import com.bytedance.trae.utils.logger.FLogger

internal object DefaultConnectorOAuthFailureSink : ConnectorOAuthFailureSink {

    override fun trackPlugin(provider: String, reason: String) {
        PluginTracker.trackAuthFail(provider, reason)
    }

    /**
     * No tracker event is sent here; the failure appears only in the log.
     */
    override fun trackLarkDocs(provider: String, reason: String) {
        FLogger.w("ConnectorOAuth", "Lark Docs OAuth failure: provider=$provider, reason=$reason")
    }

    override fun trackLarkContacts(provider: String, reason: String) {
        FLogger.w("ConnectorOAuth", "Lark Contacts OAuth failure: provider=$provider, reason=$reason")
    }
}
