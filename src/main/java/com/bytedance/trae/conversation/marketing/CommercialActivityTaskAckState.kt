/*
 * Holds two acknowledgement flags. A task in the IDE also counts as a local task, so either flag
 * makes hasCreatedLocalTask true.
 */
package com.bytedance.trae.conversation.marketing

/** Whether a user's task was accepted on a local computer or in an IDE. */
data class CommercialActivityTaskAckState(
    val local: Boolean,
    val ide: Boolean,
) {
    fun hasCreatedLocalTask(): Boolean = local || ide
}
