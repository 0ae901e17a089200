/*
 * Pairs an availability status with an optional reason, and its companion factories build the two
 * usual shapes.
 */
package com.bytedance.trae.conversation.inputcontext

data class ContextSourceAvailability(
  val status: ContextAvailabilityStatus,
  val reason: ContextUnavailableReason? = null,
) {
  companion object {
    /**
     * Leaves reason null.
     */
    fun available(): ContextSourceAvailability =
      ContextSourceAvailability(status = ContextAvailabilityStatus.AVAILABLE)

    /**
     * Takes a non-null reason, so results built here always say why.
     */
    fun unavailable(reason: ContextUnavailableReason): ContextSourceAvailability =
      ContextSourceAvailability(
        status = ContextAvailabilityStatus.UNAVAILABLE,
        reason = reason,
      )
  }
}
