/*
 * Outcome of resolving a quick-create context: Absent when there is none, Accepted with a
 * selection, or Rejected with a reason.
 */
package com.bytedance.trae.conversation

sealed interface ProjectQuickCreateResolution {
    object Absent : ProjectQuickCreateResolution

    data class Accepted(
        val selection: ProjectQuickCreateSelection,
    ) : ProjectQuickCreateResolution

    data class Rejected(
        val reason: ProjectQuickCreateRejection,
    ) : ProjectQuickCreateResolution
}
