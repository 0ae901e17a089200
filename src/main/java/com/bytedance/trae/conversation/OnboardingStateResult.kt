/*
 * Wraps a nullable OnboardingState together with a flag for success.
 */
package com.bytedance.trae.conversation

data class OnboardingStateResult(
    val state: OnboardingState?,
    val isSuccess: Boolean
)
