/*
 * Decides which rows the input-context root menu shows and what each row does. Every runtime has a
 * fixed, ordered row list. rows filters that list by availability, enablement and feature flags
 * while keeping its order, and intentFor turns the chosen row into an intent.
 */
package com.bytedance.trae.conversation.inputcontext

internal object InputContextRootPolicy {
    /**
     * This shorthand treats every source as enabled by default and allows every flag.
     * allowLarkContacts is left out, so it also defaults to true.
     */
    fun rows(
        runtime: ContextRuntime,
        availableSources: Set<ContextSource>,
        enabledSources: Set<ContextSource> = ContextSource.entries.toSet(),
    ): List<InputContextRootRow> = rows(
        runtime = runtime,
        availableSources = availableSources,
        enabledSources = enabledSources,
        allowLocalFile = true,
        allowProjectFiles = true,
        allowArtifacts = true,
    )

    fun rows(
        runtime: ContextRuntime,
        availableSources: Set<ContextSource>,
        enabledSources: Set<ContextSource>,
        allowLocalFile: Boolean,
        allowProjectFiles: Boolean = true,
        allowArtifacts: Boolean = true,
        allowLarkContacts: Boolean = true,
    ): List<InputContextRootRow> {
        val baseRows = when (runtime) {
            ContextRuntime.WORK -> workRows
            ContextRuntime.CODE -> codeRows
            ContextRuntime.TOB -> tobRows
        }
        // A Direct row is dropped only when it is LOCAL_FILE and allowLocalFile is false. A Source
        // row must be both available and enabled, and PROJECT_FILES, LIBRARY and LARK_CONTACTS
        // each also need their own flag. For example, CODE with availableSources={SKILLS} yields
        // CAMERA, PHOTOS, LOCAL_FILE and SKILLS.
        return baseRows.filter { row ->
            when (row) {
                is InputContextRootRow.Direct -> row.action !== InputContextDirectAction.LOCAL_FILE ||
                    allowLocalFile
                is InputContextRootRow.Source -> row.source in availableSources &&
                    row.source in enabledSources &&
                    (row.source !== ContextSource.PROJECT_FILES || allowProjectFiles) &&
                    (row.source !== ContextSource.LIBRARY || allowArtifacts) &&
                    (row.source !== ContextSource.LARK_CONTACTS || allowLarkContacts)
            }
        }
    }

    /**
     * OpenPicker built here keeps the default null initialSheetHeightPx.
     */
    fun intentFor(row: InputContextRootRow): InputContextRootIntent = when (row) {
        is InputContextRootRow.Direct -> InputContextRootIntent.LaunchAttachment(row.action)
        is InputContextRootRow.Source -> InputContextRootIntent.OpenPicker(row.source)
    }

    private val workRows: List<InputContextRootRow> = listOf(
        InputContextRootRow.Direct(InputContextDirectAction.CAMERA),
        InputContextRootRow.Direct(InputContextDirectAction.PHOTOS),
        InputContextRootRow.Direct(InputContextDirectAction.LOCAL_FILE),
        InputContextRootRow.Source(ContextSource.PROJECT_FILES),
        InputContextRootRow.Source(ContextSource.LIBRARY),
        InputContextRootRow.Source(ContextSource.LARK_DOCS),
        InputContextRootRow.Source(ContextSource.LARK_CONTACTS),
        InputContextRootRow.Source(ContextSource.PLUGINS),
        InputContextRootRow.Source(ContextSource.SKILLS),
    )

    /**
     * These match workRows except for LIBRARY, so allowArtifacts has no effect under CODE.
     */
    private val codeRows: List<InputContextRootRow> = listOf(
        InputContextRootRow.Direct(InputContextDirectAction.CAMERA),
        InputContextRootRow.Direct(InputContextDirectAction.PHOTOS),
        InputContextRootRow.Direct(InputContextDirectAction.LOCAL_FILE),
        InputContextRootRow.Source(ContextSource.PROJECT_FILES),
        InputContextRootRow.Source(ContextSource.LARK_DOCS),
        InputContextRootRow.Source(ContextSource.LARK_CONTACTS),
        InputContextRootRow.Source(ContextSource.PLUGINS),
        InputContextRootRow.Source(ContextSource.SKILLS),
    )

    /**
     * TOB has no LIBRARY or Lark rows, so only the local-file and project-files flags matter here.
     */
    private val tobRows: List<InputContextRootRow> = listOf(
        InputContextRootRow.Direct(InputContextDirectAction.CAMERA),
        InputContextRootRow.Direct(InputContextDirectAction.PHOTOS),
        InputContextRootRow.Direct(InputContextDirectAction.LOCAL_FILE),
        InputContextRootRow.Source(ContextSource.PROJECT_FILES),
        InputContextRootRow.Source(ContextSource.PLUGINS),
        InputContextRootRow.Source(ContextSource.SKILLS),
    )
}
