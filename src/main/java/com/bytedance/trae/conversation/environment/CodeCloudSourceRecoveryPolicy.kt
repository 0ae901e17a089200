/*
 * Decides when a cloud code source needs recovery and merges a local snapshot with a remote
 * source. Both inputs are trimmed first: blank fields become null, and a source with no fields
 * left becomes null. The snapshot wins field by field, and the remote fills the gaps. Any result
 * that has neither a repoUrl nor a repoName becomes null.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.git.RepositoryUrlParser

object CodeCloudSourceRecoveryPolicy {
    /**
     * True for a null source, or for one whose repoUrl or branch is blank; repoId and repoName
     * play no part.
     */
    fun needsRecovery(source: CodeCloudSourcePreference?): Boolean =
        source?.repoUrl.isNullOrBlank() || source?.branch.isNullOrBlank()

    fun merge(snapshot: CodeCloudSourcePreference?, remote: CodeCloudSourcePreference?): CodeCloudSourcePreference? {
        val normalizedSnapshot = normalizedPartial(snapshot)
        val normalizedRemote = normalizedPartial(remote)
        if (normalizedRemote?.repoUrl != null) {
            // When both sides have a repoUrl and RepositoryUrlParser says they point to different
            // repositories, the whole remote is ignored.
            if (
                   normalizedSnapshot?.repoUrl != null &&
                    !RepositoryUrlParser.isSameRepository(normalizedSnapshot.repoUrl, normalizedRemote.repoUrl)
            ) {
                return withRepositoryIdentity(normalizedSnapshot)
            }
            val repoUrl = normalizedSnapshot?.repoUrl ?: normalizedRemote.repoUrl
            // repoId comes only from the snapshot. Example: snapshot {branch=dev} and remote
            // {repoUrl=u, branch=main} give repoUrl u, branch dev and repoName
            // RepositoryUrlParser.displayName(u).
            return withRepositoryIdentity(
                normalizedPartial(
                    CodeCloudSourcePreference(
                        provider = normalizedSnapshot?.provider ?: normalizedRemote.provider,
                        repoId = normalizedSnapshot?.repoId,
                        repoUrl = repoUrl,
                        repoName = normalizedSnapshot?.repoName ?: normalizedRemote.repoName
                            ?: RepositoryUrlParser.displayName(repoUrl),
                        branch = normalizedSnapshot?.branch ?: normalizedRemote.branch,
                )
            ))
        }
        // Without a remote repoUrl, the remote adds nothing, not even its branch.
        return withRepositoryIdentity(normalizedSnapshot)
    }

    private fun normalizedPartial(source: CodeCloudSourcePreference?): CodeCloudSourcePreference? {
        if (source == null) return null
        val normalized = CodeCloudSourcePreference(
            provider = source.provider.nonBlank(),
            repoId = source.repoId.nonBlank(),
            repoUrl = source.repoUrl.nonBlank(),
            repoName = source.repoName.nonBlank(),
            branch = source.branch.nonBlank()
        )
        // A source whose fields are all null or blank after trimming becomes null.
        val hasAnyValue = listOf(
            normalized.provider,
            normalized.repoId,
            normalized.repoUrl,
            normalized.repoName,
            normalized.branch
        ).any { !it.isNullOrBlank() }
        return normalized.takeIf { hasAnyValue }
    }

    private fun withRepositoryIdentity(source: CodeCloudSourcePreference?): CodeCloudSourcePreference? {
        return source?.takeIf { !it.repoUrl.isNullOrBlank() || !it.repoName.isNullOrBlank() }
    }

    private fun String?.nonBlank(): String? = this?.trim()?.takeIf { it.isNotBlank() }
}
