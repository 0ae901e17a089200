/*
 * Outcome of a CLI list refresh; a failed refresh carries an empty list.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Cli

data class CliListRefreshResult(
    val clis: List<Cli>,
    val isSuccess: Boolean,
)
