/*
 * Creates an Android input-context data client: it first calls
 * AndroidInputContextData.ensureInstalled, then hands four InputContextData factory references to
 * AndroidInputContextDataClient.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.AndroidInputContextData
import com.bytedance.trae.kmp.inputcontext.data.InputContextData

object AndroidInputContextDataClientFactory {
    fun create(): InputContextDataClient {
        AndroidInputContextData.ensureInstalled()
        // The four function references are passed uninvoked, so no client is built here;
        // AndroidInputContextDataClient decides when to call each.
        return AndroidInputContextDataClient(
            InputContextData::createProjectFilesClient,
            InputContextData::createArtifactsClient,
            InputContextData::createLarkDocsClient,
            InputContextData::createLarkContactsClient,
        )
    }
}
