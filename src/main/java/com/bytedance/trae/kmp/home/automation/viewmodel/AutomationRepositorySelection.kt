/*
 * Holds a repository's URL and label; defaultRef is null unless given.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

data class AutomationRepositorySelection(
    val repoUrl: String,
    val displayName: String,
    val defaultRef: String? = null,
)
