/*
 * Adds conversation details to feedback before it is sent, then hands the feedback on to another
 * FeedbackRepository. submit checks that the submitting account is still the current account. It
 * then reads that account's recent conversation id and loads up to two messages for it, or one
 * message plus a locally cached reply. These are turned into a FeedbackConversationInfo whose
 * fields are copied onto the submission. Upload calls go straight to the delegate. Every lookup is
 * injected through the constructor, and all of them can be replaced.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.conversation.feedback.FeedbackConversationAccount
import com.bytedance.trae.conversation.feedback.FeedbackConversationInfo
import com.bytedance.trae.conversation.feedback.RecentFeedbackConversationStore
import com.bytedance.trae.conversation.feedback.feedbackConversationInfo
import com.bytedance.trae.im.model.ChatMessage
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.service.IListMessagesService
import com.bytedance.trae.im.service.IMService
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackConsumerUploadCredential
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackPickedMedia
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackSubmission
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackSubmitResult
import com.bytedance.trae.network.response.HttpDataResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The defaults wire in the feedback conversation store, the message list service and the IM
 * message cache. submit runs on dispatcher, which is IO unless another dispatcher is passed.
 */
internal class AndroidConversationFeedbackRepository(
    private val delegate: FeedbackRepository,
    private val readConversationId: suspend (FeedbackConversationAccount) -> String? = { account ->
        RecentFeedbackConversationStore.getInstance().read(account)
    },
    private val loadMessages: suspend (String, Int) -> List<ChatMessage> = { conversationId, limit ->
        val response = IListMessagesService.listMessagesByAnchorRawCall(
            conversationId = conversationId,
            limit = limit
        )
        if (response !is HttpDataResult.Success || !response.bizResp.isSuccess) {
            // A transport failure or an unsuccessful business response yields an empty list.
            // findConversationInfo then sends only the conversation id, not a failure.
            emptyList()
        } else {
            response.bizResp.data?.messages.orEmpty()
        }
    },
    private val currentAccount: () -> FeedbackConversationAccount? = { FeedbackConversationAccount.current() },
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val findCachedMessage: (String) -> ParsedChatMessage? = IMService::getLastMessageByConversationId
) : FeedbackRepository {

    // Any Exception, including an exception from delegate.submit, becomes Failure with its
    // message, so callers get a result instead of an exception.
    override suspend fun submit(submission: FeedbackSubmission): FeedbackSubmitResult {
        return try {
            withContext(dispatcher) {
                submitWithConversationInfo(submission)
            }
        } catch (error: CancellationException) {
            // Rethrown so that a cancelled caller stays cancelled instead of seeing a Failure
            // result.
            throw error
        } catch (error: Exception) {
            FeedbackSubmitResult.Failure(error.message)
        }
    }

    private suspend fun submitWithConversationInfo(
        submission: FeedbackSubmission
    ): FeedbackSubmitResult {
        val account = FeedbackConversationAccount(
            type = submission.account.accountType,
            userId = submission.account.userId,
            tenantId = submission.account.tenantId
        )
        // Feedback from an account that is no longer current is refused before any lookup runs.
        if (currentAccount() != account) {
            return FeedbackSubmitResult.Failure("Account changed")
        }
        val info = findConversationInfo(account)
        // The lookup suspends, so cancellation and the account are checked again afterwards. This
        // stops one account's conversation being attached to feedback after a switch to another
        // account.
        currentCoroutineContext().ensureActive()
        if (currentAccount() != account) {
            return FeedbackSubmitResult.Failure("Account changed")
        }
        // When info is null, every one of these fields is set to null, which replaces any values
        // the submission already had.
        return delegate.submit(
            submission.copy(
                sessionId = info?.sessionId,
                errorCode = info?.errorCode,
                model = info?.model,
                modelStrategy = info?.modelStrategy,
                replyToMessageId = info?.replyToMessageId,
                errorMessage = info?.errorMessage,
                agentType = info?.agentType
            )
        )
    }

    // Returns null when the lookup itself fails. Returns an info holding only the id when there is
    // nothing to add. Otherwise returns an info built from the messages.
    private suspend fun findConversationInfo(
        account: FeedbackConversationAccount
    ): FeedbackConversationInfo? {
        val conversationId = try {
            readConversationId(account)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // A store read failure is treated as having no conversation, so feedback is still sent
            // without details.
            return null
        }

        if (conversationId.isNullOrBlank()) {
            return null
        }

        val messages = try {
            // Asks for at most two messages, which is enough for a message and its reply.
            loadMessages(conversationId, 2)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // An Exception still gives an id-only info, through the empty-list case. Other
            // Throwables, such as Errors, drop the info entirely.
            emptyList()
        } catch (error: Throwable) {
            return null
        }

        if (messages.isEmpty()) {
            return FeedbackConversationInfo(conversationId)
        }

        // Loaded messages are not checked for a second cached message. The cache is used only when
        // exactly one message came back.
        if (messages.size == 1) {
            val cachedMessage = try {
                findCachedMessage(conversationId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                return null
            }
            // A single loaded message is completed with the locally cached reply to it.
            if (cachedMessage != null && cachedMessage.replyToMessageId == messages[0].messageId) {
                return try {
                    // Only a JSON object model_info with a non-boolean primitive model_name is
                    // kept. For example, {"model_info":{"model_name":"m"}} gives "m", while
                    // {"model_info":"m"} or {"model_info":{"model_name":true}} gives null.
                    val modelName = cachedMessage.userMessageContext
                        ?.get("model_info")
                        ?.takeIf { it.isJsonObject }
                        ?.asJsonObject
                        ?.get("model_name")
                        ?.takeIf { it.isJsonPrimitive && !it.asJsonPrimitive.isBoolean }
                        ?.asString
                    // The cached message is rebuilt as a ChatMessage. Its structured fields become
                    // JSON strings, so it can go through the same feedbackConversationInfo path as
                    // two loaded messages.
                    feedbackConversationInfo(
                        conversationId = conversationId,
                        messages = listOf(
                            messages[0],
                            ChatMessage(
                                sessionId = cachedMessage.sessionId,
                                messageId = cachedMessage.messageId,
                                turnId = cachedMessage.turnId,
                                role = cachedMessage.role,
                                messageIndex = cachedMessage.messageIndex,
                                replyToMessageId = cachedMessage.replyToMessageId,
                                userMessageContext = modelName?.let {
                                    // Only model_name is written back, so other keys in the cached
                                    // user context are not carried over.
                                    JSONObject().put(
                                        "model_info",
                                        JSONObject().put("model_name", it)
                                    ).toString()
                                },
                                error = cachedMessage.error?.let {
                                    // The error is turned into a string holding just its code and
                                    // message.
                                    JSONObject()
                                        .put("code", it.code)
                                        .put("message", it.message)
                                        .toString()
                                },
                                agentType = cachedMessage.agentType,
                                createdAt = cachedMessage.createdAt.toString(),
                                modelSmartSelectionMeta = cachedMessage.modelSmartSelectionMeta?.let {
                                    JSONObject()
                                        .put("config_name", it.configName)
                                        .put("mode", it.mode)
                                        .toString()
                                }
                            )
                        )
                    )
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    // A failure while rebuilding gives null, not an id-only info.
                    null
                }
            }
            // Reached when there is no cached message, or when it does not reply to the loaded
            // message.
            return FeedbackConversationInfo(conversationId)
        }

        return try {
            // The two-message case passes the loaded messages unchanged.
            feedbackConversationInfo(
                conversationId = conversationId,
                messages = messages
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            null
        }
    }

    // Upload credentials and enterprise upload preparation go to the delegate unchanged, without
    // the account check that submit makes.
    override suspend fun consumerUploadCredential(
        account: FeedbackAccount,
        media: FeedbackPickedMedia
    ): FeedbackConsumerUploadCredential? {
        return delegate.consumerUploadCredential(account, media)
    }

    override suspend fun prepareEnterpriseUpload(
        account: FeedbackAccount,
        objectKeys: List<String>
    ): Map<String, String> {
        return delegate.prepareEnterpriseUpload(account, objectKeys)
    }
}
