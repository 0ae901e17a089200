/*
 * Builds the DrawableResource descriptors that CommonMainDrawable0 caches, with one function per
 * drawable. Each call constructs a fresh object that pairs an id of the form drawable:<name> with
 * a single ResourceItem. That item points at <name>.xml under the package's composeResources
 * drawable folder.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * The empty first argument gives the only listed item no qualifiers. Calling this function
 * directly bypasses the lazy cache and yields a distinct instance each time.
 */
public fun __res_init_trae_artifact_image_load_failed_icon(): DrawableResource =
    DrawableResource("drawable:trae_artifact_image_load_failed_icon", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_artifact_image_load_failed_icon.xml", -1, -1)))

public fun __res_init_trae_artifact_preview_error(): DrawableResource =
    DrawableResource("drawable:trae_artifact_preview_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_artifact_preview_error.xml", -1, -1)))

public fun __res_init_trae_html_artifact_share_link_icon(): DrawableResource =
    DrawableResource("drawable:trae_html_artifact_share_link_icon", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_html_artifact_share_link_icon.xml", -1, -1)))

public fun __res_init_trae_html_artifact_share_unlink_icon(): DrawableResource =
    DrawableResource("drawable:trae_html_artifact_share_unlink_icon", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_html_artifact_share_unlink_icon.xml", -1, -1)))

public fun __res_init_trae_video_preview_error(): DrawableResource =
    DrawableResource("drawable:trae_video_preview_error", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_video_preview_error.xml", -1, -1)))

public fun __res_init_trae_video_preview_pause(): DrawableResource =
    DrawableResource("drawable:trae_video_preview_pause", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_video_preview_pause.xml", -1, -1)))

/**
 * The id string and the file path both embed the same name. Renaming the drawable means editing
 * both, and also the matching property in CommonMainDrawable0 and the Res.drawable extension.
 */
public fun __res_init_trae_video_preview_play(): DrawableResource =
    DrawableResource("drawable:trae_video_preview_play", setOf(ResourceItem(setOf(), "composeResources/com.bytedance.trae.kmp.artifacts.generated.resources/drawable/trae_video_preview_play.xml", -1, -1)))
