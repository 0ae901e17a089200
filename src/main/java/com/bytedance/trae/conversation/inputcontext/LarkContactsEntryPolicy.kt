/*
 * Decides whether the contacts entry is shown. The account check accepts only non-overseas
 * accounts of two listed types, and the device check depends on the CLI type.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.conversation.network.IdeVersionComparator
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.login.api.AccountType

internal object LarkContactsEntryPolicy {
    const val MIN_WORK_VERSION = "0.1.52"

    fun isAccountSupported(isOversea: Boolean, accountType: AccountType): Boolean =
        !isOversea && (
            accountType == AccountType.TOC ||
                accountType == AccountType.BYTEDANCE
            )

    fun isDeviceSupported(cliType: CliType, version: String?): Boolean =
        when (cliType) {
            CliType.REMOTE -> true
            CliType.IDE -> false
            // LOCAL devices need a version at or above MIN_WORK_VERSION.
            CliType.LOCAL -> IdeVersionComparator.isGreaterOrEqual(version, MIN_WORK_VERSION)
        }
}
