/*
 * Fixed set of feedback categories; renaming an entry changes the name a draft stores.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

/** The kinds of feedback the form offers; the draft stores the entry's name. */
enum class FeedbackType {
    Suggestion,
    Account,
    Bug,
    Crash,
    Other,
}
