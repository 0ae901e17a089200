/*
 * Keeps one feedback draft per account identity as JSON in a key-value store and reports saves and
 * clears to a domain observer. load, save and clear each derive the identity from the account
 * first. When FeedbackIdentity.from gives null, load returns a default FeedbackDraft and the other
 * two do nothing. save and load apply the same limits: 1,000 description characters, nine
 * attachments, and preview URIs only for image MIME types.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.kmp.storage.KmpKeyValueStore

import kotlinx.serialization.json.Json

class DefaultFeedbackDraftStore(
    private val keyValueStore: KmpKeyValueStore = KmpKeyValueStorage,
    private val observer: FeedbackDomainObserver = NoopFeedbackDomainObserver,
) : FeedbackDraftStore {
    override fun load(account: FeedbackAccount): FeedbackDraft {
        val identity = FeedbackIdentity.from(account) ?: return FeedbackDraft()
        // The empty default covers a missing key and orEmpty covers a null result; both, and the
        // blank value written by clear, give a default draft.
        val raw = keyValueStore.getString(key(identity), "").orEmpty()
        if (raw.isBlank()) return FeedbackDraft()
        // Any failure while decoding, such as malformed JSON, yields a default draft instead of
        // throwing.
        return runCatching {
            val dto = json.decodeFromString(FeedbackDraftDto.serializer(), raw)
            // The type is matched by enum name, and an unknown name becomes no selection. Blank
            // remoteRefs are dropped before the nine-item cap, so twelve stored with two blank
            // keeps the first nine of ten.
            FeedbackDraft(
                selectedType = dto.type?.let { type -> FeedbackType.entries.firstOrNull { it.name == type } },
                description = dto.description.take(MAX_DESCRIPTION_LENGTH),
                attachments =
                    dto.attachments
                        .mapNotNull { attachment ->
                            attachment.remoteRef.takeIf { it.isNotBlank() }?.let {
                                // The preview URI is kept only for non-blank values on types
                                // starting with "image/" in any case: "IMAGE/png" keeps it,
                                // "video/mp4" drops it.
                                FeedbackRemoteAttachment(
                                    type = attachment.type,
                                    remoteRef = it,
                                    localPreviewUri = attachment.localPreviewUri.takeIf { attachment.type.startsWith("image/", true) }?.takeIf { uri -> uri.isNotBlank() },
                                )
                            }
                        }.take(9),
                contactInfo = dto.contactInfo,
            )
        }.getOrDefault(FeedbackDraft())
    }

    /**
     * Attachments with a blank remoteRef are written here but skipped when loaded.
     */
    override fun save(
        account: FeedbackAccount,
        draft: FeedbackDraft,
    ) {
        val identity = FeedbackIdentity.from(account) ?: return
        val raw =
            json.encodeToString(
                FeedbackDraftDto.serializer(),
                FeedbackDraftDto(
                    type = draft.selectedType?.name,
                    description = draft.description.take(MAX_DESCRIPTION_LENGTH),
                    attachments =
                        draft.attachments.take(9).map { attachment ->
                            FeedbackDraftAttachmentDto(
                                type = attachment.type,
                                remoteRef = attachment.remoteRef,
                                localPreviewUri = attachment.localPreviewUri.takeIf { attachment.type.startsWith("image/", true) }?.takeIf { it.isNotBlank() },
                            )
                        },
                    contactInfo = draft.contactInfo,
                ),
            )
        keyValueStore.putString(key(identity), raw)
        // The observer receives the exact JSON string that was just stored.
        observer.onDraftSnapshot(identity.value, raw)
    }

    override fun clear(account: FeedbackAccount) {
        val identity = FeedbackIdentity.from(account) ?: return
        // An empty string is written instead of removing the key, and load reads it as no draft.
        keyValueStore.putString(key(identity), "")
        observer.onDraftCleared(identity.value)
    }

    private fun key(identity: FeedbackIdentity) = KEY_PREFIX + identity.value

    private companion object {
        const val KEY_PREFIX = "feedback_draft:"
        const val MAX_DESCRIPTION_LENGTH = 1_000
        /**
         * ignoreUnknownKeys lets stored JSON carrying extra fields still decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
