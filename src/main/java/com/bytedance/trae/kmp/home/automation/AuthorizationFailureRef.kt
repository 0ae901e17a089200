/*
 * Callback object passed as a repository picker's auth-failure handler; it forwards to
 * FormFragment.handleRepositoryAuthorizationFailure.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.CmpAutomationTemplateSheet.FormFragment

internal class AuthorizationFailureRef(private val fragment: FormFragment) : () -> Unit {
    override fun invoke() {
        fragment.handleRepositoryAuthorizationFailure()
    }

}
