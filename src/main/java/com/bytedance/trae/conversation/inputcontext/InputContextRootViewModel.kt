/*
 * Builds the root menu of the input-context picker. It works out which context sources are usable
 * and asks InputContextRootPolicy for the ordered rows. It then splits those rows into direct
 * actions and source rows for the UI model. Android-owned sources count as available only when the
 * caller passes them in as visible. Every other source is checked through dataClient for the given
 * runtime. Factory builds instances that hold the dataClient it was given.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InputContextRootViewModel(private val dataClient: InputContextDataClient) : ViewModel() {
    /**
     * This convenience overload allows local file, project files and artifacts, and leaves Lark
     * contacts at the full overload's default of true.
     */
    fun model(
        runtime: ContextRuntime,
        enabledSources: Set<ContextSource>,
        visibleAndroidOwnedSources: Set<ContextSource> = emptySet()
    ): InputContextRootUiModel = model(
        runtime,
        enabledSources,
        visibleAndroidOwnedSources,
        allowLocalFile = true,
        allowProjectFiles = true,
        allowArtifacts = true
    )

    fun model(
        runtime: ContextRuntime,
        enabledSources: Set<ContextSource>,
        visibleAndroidOwnedSources: Set<ContextSource>,
        allowLocalFile: Boolean,
        allowProjectFiles: Boolean = true,
        allowArtifacts: Boolean = true,
        allowLarkContacts: Boolean = true
    ): InputContextRootUiModel {
        // A source in ANDROID_OWNED_CONTEXT_SOURCES is never sent to dataClient. It counts only if
        // the caller listed it in visibleAndroidOwnedSources.
        val availableSources = ContextSource.entries.filterTo(mutableSetOf()) { source ->
            if (source in ANDROID_OWNED_CONTEXT_SOURCES) {
                source in visibleAndroidOwnedSources
            } else {
                dataClient.availability(source, runtime).status == ContextAvailabilityStatus.AVAILABLE
            }
        }
        val rows = InputContextRootPolicy.rows(
            runtime = runtime,
            availableSources = availableSources,
            enabledSources = enabledSources,
            allowLocalFile = allowLocalFile,
            allowProjectFiles = allowProjectFiles,
            allowArtifacts = allowArtifacts,
            allowLarkContacts = allowLarkContacts
        )
        // Each list keeps the order the policy returned.
        return InputContextRootUiModel(
            directActions = rows.filterIsInstance<InputContextRootRow.Direct>().map { it.action },
            sourceRows = rows.filterIsInstance<InputContextRootRow.Source>().map { it.source }
        )
    }

    class Factory(private val dataClient: InputContextDataClient) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any class this factory cannot produce throws IllegalArgumentException.
            require(modelClass.isAssignableFrom(InputContextRootViewModel::class.java))
            @Suppress("UNCHECKED_CAST")
            return InputContextRootViewModel(dataClient) as T
        }
    }
}
