/*
 * A process-wide singleton shared across screens. It holds the last message per conversation, the
 * set of conversations already fetched, the protocol numbers for device messages, and a broadcast
 * of conversation changes. Producers call notifyConversationChanged, and screens collect
 * conversationChanges.
 */
package com.bytedance.trae.im.service

import com.bytedance.trae.im.model.ParsedChatMessage
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The app's message hub: the latest message it holds for each conversation. */
object IMService {
    /**
     * A concurrent map keyed by conversation id, so any thread can read or write it without extra
     * locking.
     */
    private val lastMessages = ConcurrentHashMap<String, ParsedChatMessage>()

    /**
     * A concurrent set: adding an id that is already present leaves a single entry.
     */
    private val fetchedConversations = ConcurrentHashMap.newKeySet<String>()

    /** A conversation whose messages the hub has fetched (a new one after its first send). */
    fun addFetchedConversation(conversationId: String) {
        // Idempotent, so calling it after every send does no harm.
        fetchedConversations.add(conversationId)
    }

    /**
     * Null when the hub holds no message for the conversation.
     */
    fun getLastMessageByConversationId(conversationId: String): ParsedChatMessage? = lastMessages[conversationId]

    /** A change to a conversation that screens showing it apply: its kind ("update", ...), id and new value. */
    data class ConversationChangeEvent(val type: String, val conversationId: String?, val conversation: Conversation?)

    /** A device that registered with the account, as the hub announces it (proto [PROTO_CLI_REGISTER]). */
    data class CliRegisterPayload(
        @SerializedName("cli_id") val cliId: String? = null,
        @SerializedName("cli_type") val cliType: String? = null,
    )

    /** The hub's device messages: a CLI's status changed, a CLI registered, a CLI was unbound. */
    const val PROTO_CLI_STATUS = 6
    const val PROTO_CLI_REGISTER = 7
    const val PROTO_CLI_UNBIND = 8

    /**
     * There is no replay, so a collector that starts late sees only later events. Up to 16 events
     * can wait for slow collectors.
     */
    private val conversationChangeEvents = MutableSharedFlow<ConversationChangeEvent>(extraBufferCapacity = 16)
    val conversationChanges: SharedFlow<ConversationChangeEvent> = conversationChangeEvents.asSharedFlow()

    fun notifyConversationChanged(event: ConversationChangeEvent) {
        // tryEmit never suspends. If the 16-slot buffer is full the event is dropped and its false
        // result goes unchecked, and with no collectors the event is discarded.
        conversationChangeEvents.tryEmit(event)
    }
}
