/*
 * Wraps the TLV nodes of a native reply under a fixed layout. Node 0 is an integer result code,
 * node 1 is a string message, and the caller's values start at node 2. The typed getters take a
 * zero-based value index and shift it past those two slots. Any absent node or wrong node type
 * yields the supplied default rather than an exception.
 */
package com.bytedance.badger.tlv

import com.bytedance.badger.BadgerLog

class NativeResult(
    private val eventId: Int,
    private val nodes: List<TlvNode>,
    private val rawPayload: ByteArray,
) {
    /**
     * Gives -1 when node 0 is missing or not an int, which matches the code NativeInvoker puts in
     * its own failure results.
     */
    fun getResultCode(): Int {
        return if (nodes.isNotEmpty() && nodes[0] is TlvIntVal) {
            (nodes[0] as TlvIntVal).value
        } else {
            -1
        }
    }

    /**
     * Value index 0 maps to nodes[2]. With four nodes, indexes 0 and 1 return nodes[2] and
     * nodes[3], and index 2 returns null.
     */
    fun getNode(index: Int): TlvNode? {
        return if (index + 2 < nodes.size) {
            nodes[index + 2]
        } else {
            null
        }
    }

    /**
     * Maps each item of a ListVal with factory. Items for which factory returns null or throws are
     * dropped, the throws with a warning. A missing or non-list node gives an empty list.
     */
    inline fun <reified T : Encodable> getList(index: Int, factory: (TlvNode) -> T?): List<T> {
        val node = getNode(index)
        return try {
            when (node) {
                is ListVal -> node.items.mapNotNull {
                    try {
                        factory(it)
                    } catch (e: Exception) {
                        BadgerLog.warn(
                            "NativeResult", "Failed to convert list item to object: ${e.message}"
                        )
                        null
                    }
                }

                else -> emptyList()
            }
        } catch (e: Exception) {
            BadgerLog.warn(
                "NativeResult", "Failed to convert TLVNode to object list: ${e.message}"
            )
            emptyList()
        }
    }

    /**
     * getBoolean, getInt and getString share one rule: the node at the value index must have
     * exactly the expected TLV type, or the default is returned.
     */
    fun getBoolean(index: Int = 0, default: Boolean = false): Boolean {
        return when (val node = getNode(index)) {
            is TlvBoolVal -> node.value
            else -> default
        }
    }

    fun getInt(index: Int = 0, default: Int = -1): Int {
        return when (val node = getNode(index)) {
            is TlvIntVal -> node.value
            else -> default
        }
    }

    fun getString(index: Int = 0, defaultValue: String = ""): String {
        return when (val node = getNode(index)) {
            is StringVal -> node.value
            else -> defaultValue
        }
    }

    /**
     * Reads the message slot at nodes[1] directly, so it is not shifted like the value getters.
     */
    fun getMessage(): String {
        return if (nodes.size >= 2 && nodes[1] is StringVal) {
            (nodes[1] as StringVal).value
        } else {
            ""
        }
    }

    /**
     * Only an int code of exactly 0 counts as success; a missing code is a failure.
     */
    fun isSuccess(): Boolean {
        return nodes.isNotEmpty() && nodes[0] is TlvIntVal && (nodes[0] as TlvIntVal).value == 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NativeResult

        if (eventId != other.eventId) return false
        if (nodes != other.nodes) return false
        // Arrays compare by identity, so the raw payload is compared by content here. hashCode
        // uses contentHashCode to stay consistent with this.
        if (!rawPayload.contentEquals(other.rawPayload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventId
        result = 31 * result + nodes.hashCode()
        result = 31 * result + rawPayload.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "NativeResult(eventId=$eventId, nodes=$nodes, rawPayload=${rawPayload.contentToString()})"
    }


}
