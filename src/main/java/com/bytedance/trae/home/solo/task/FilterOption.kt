/*
 * Device holds a cliId and an optional name; titles use the cliId when the name is null.
 */
package com.bytedance.trae.home.solo.task

/** The task list's source filter: every source, the cloud, or one device (CLI). */
sealed interface FilterOption {
    data object All : FilterOption

    data object Cloud : FilterOption

    data class Device(val cliId: String, val name: String? = null) : FilterOption
}
