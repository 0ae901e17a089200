/*
 * Builds a group's display title from caller-supplied strings, checking the pinned type first,
 * then the cloud and default-folder kinds, then joining a trimmed project title with a product
 * label by " · ".
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.kmp.home.tasks.TaskProjectProduct
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSectionKind

object TaskProjectGroupTitleResolver {
    fun resolve(
        group: TaskProjectGroup,
        pinnedTitle: String,
        cloudTitle: String,
        defaultFolderTitle: String,
        traeWorkTitle: String,
        traeTitle: String,
    ): String {
        if (group.type == TaskProjectGroupType.PINNED) return pinnedTitle
        if (group.semanticKind == TaskProjectionSectionKind.Cloud) return cloudTitle
        if (group.semanticKind == TaskProjectionSectionKind.DefaultFolder) {
            // When showProductTypeInTitle is set this gives defaultFolderTitle · traeWorkTitle,
            // otherwise defaultFolderTitle alone.
            return listOfNotNull(
                defaultFolderTitle,
                traeWorkTitle.takeIf { group.showProductTypeInTitle },
            ).joinToString(" · ")
        }

        // A null or whitespace-only title becomes null, so it drops out of the join.
        val projectTitle = group.projectTitle?.trim()?.takeIf { it.isNotEmpty() }
        val productTitle = when {
            // The product label is hidden only when a real project title exists; an untitled group
            // still shows it.
            !group.showProductTypeInTitle && projectTitle != null -> null
            group.product == TaskProjectProduct.Work -> traeWorkTitle
            group.product == TaskProjectProduct.Code -> traeTitle
            else -> null
        }

        // Example: " App " with Code and the flag set gives "App · " plus traeTitle, and an empty
        // result falls back to cloudTitle.
        return listOfNotNull(projectTitle, productTitle)
            .joinToString(" · ")
            .ifEmpty { cloudTitle }
    }
}
