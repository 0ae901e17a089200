/*
 * Decides which product a conversation belongs to, which folder path groups it, whether it is a
 * Work default folder, and whether an authoritative CLI catalog hides it. Every path passes
 * through normalizePath first, so backslashes and trailing slashes don't split one folder into
 * two. resolvedProduct also feeds withResolvedProduct and the catalog visibility check.
 */
package com.bytedance.trae.kmp.home.tasks

object TaskProjectRules {
    /**
     * Matches a workspace whose last segment is a 24-character hex name under that directory,
     * ignoring case; it is applied only after normalization.
     */
    private val legacyDefaultFolder = Regex(
        pattern = """(?:^|/)ModularData/ai-agent/work-mode-projects/[0-9a-f]{24}$""",
        option = RegexOption.IGNORE_CASE,
    )
    /**
     * Stops "C:/" from being trimmed to "C:".
     */
    private val windowsDriveRoot = Regex("""^[A-Za-z]:/$""")

    /**
     * Order: cli type "remote" gives Cloud, then the type of the CLI registered under cliId, then
     * the conversation's own cliType, then the stored product, else Cloud. Example: cliType
     * "Local_IDE" with an unknown cliId gives Code.
     */
    fun resolvedProduct(conversation: TaskConversation, clis: Map<String, TaskCli>): TaskProjectProduct {
        val cliType = conversation.cliType?.trim()?.lowercase()
        if (cliType == "remote") return TaskProjectProduct.Cloud
        conversation.cliId?.let { cliId ->
            clis[cliId]?.type?.localProductOrNull()?.let { return it }
        }
        cliType?.localProductOrNull()?.let { return it }
        return conversation.lastResolvedProduct ?: TaskProjectProduct.Cloud
    }

    /**
     * The first candidate that normalizes to a non-empty value wins; null, empty and
     * whitespace-only entries are skipped.
     */
    fun effectiveProjectPath(conversation: TaskConversation): String? =
        listOf(
            conversation.ownerProjectAbsolutePath,
            conversation.workspace,
            conversation.latestTask?.source?.localFolder,
            conversation.latestTaskSourceLocalFolder,
        ).asSequence()
            .mapNotNull { normalizePath(it) }
            .firstOrNull()

    fun isDefaultFolder(conversation: TaskConversation, product: TaskProjectProduct): Boolean =
        product == TaskProjectProduct.Work &&
            (
                conversation.isDefaultFolder ||
                    normalizePath(conversation.workspace)?.let { legacyDefaultFolder.containsMatchIn(it) } == true
                )

    /**
     * Example: "C:\work\\" becomes "C:/work", "C:\" becomes "C:/", and "///" becomes "/"; blank
     * input gives null.
     */
    fun normalizePath(raw: String?): String? {
        val normalized = raw
            ?.trim()
            ?.replace('\\', '/')
            ?.takeIf { value -> value.isNotEmpty() }
            ?: return null
        var result = normalized
        while (
            result.length > 1 &&
                result.endsWith('/') &&
                !windowsDriveRoot.matches(result)
        ) {
            result = result.dropLast(1)
        }
        return result
    }

    fun withResolvedProduct(conversation: TaskConversation, clis: Map<String, TaskCli>): TaskConversation =
        conversation.copy(lastResolvedProduct = resolvedProduct(conversation, clis))

    fun isConversationVisibleForCliCatalog(
        conversation: TaskConversation,
        state: TaskDomainState,
    ): Boolean {
        // While the catalog is not authoritative, every conversation stays visible.
        if (state.cliCatalogStatus != TaskCliCatalogStatus.Authoritative) return true
        val product = resolvedProduct(conversation, state.clis)
        if (product == TaskProjectProduct.Cloud) return true
        // A local conversation stays visible only if its cliId is non-blank and present in the
        // catalog.
        val cliId = conversation.cliId ?: return false
        return cliId.isNotBlank() && state.clis.containsKey(cliId)
    }

    private fun String.localProductOrNull(): TaskProjectProduct? =
        when (trim().lowercase()) {
            "local" -> TaskProjectProduct.Work
            "local_ide" -> TaskProjectProduct.Code
            else -> null
        }
}
