package com.bytedance.trae.kmp.artifacts.generated.resources

import com.bytedance.trae.kmp.artifacts.R
import org.jetbrains.compose.resources.StringResource

/**
 * Each call constructs a new StringResource, and nothing in this file caches it. A caller that
 * needs one shared instance must keep the result itself.
 */
public fun __res_init_trae_artifact_image_load_failed(): StringResource = StringResource(
  id = R.string.trae_artifact_image_load_failed, 
  
)

/**
 * Only id is passed, so every other StringResource parameter keeps its default. The id is the
 * integer from this module's Android R.string class. If the string is removed from the Android
 * resources, that field disappears and this file no longer compiles.
 */
public fun __res_init_trae_artifact_preview_load_failed(): StringResource = StringResource(
  id = R.string.trae_artifact_preview_load_failed, 
  
)

/**
 * The text after __res_init_ is always the R.string field name that the function reads. A key
 * renamed in the Android resources therefore needs both the function name and the id reference
 * changed together.
 */
public fun __res_init_trae_artifact_preview_reload(): StringResource = StringResource(
  id = R.string.trae_artifact_preview_reload, 
  
)

/**
 * The trailing comma after id is legal Kotlin. A further named argument can be added below it
 * without editing this line.
 */
public fun __res_init_trae_html_artifact_copy_link(): StringResource = StringResource(
  id = R.string.trae_html_artifact_copy_link, 
  
)

public fun __res_init_trae_html_artifact_device_offline(): StringResource = StringResource(
  id = R.string.trae_html_artifact_device_offline, 
  
)

public fun __res_init_trae_html_artifact_download_text(): StringResource = StringResource(
  id = R.string.trae_html_artifact_download_text, 
  
)

public fun __res_init_trae_html_artifact_generate_link(): StringResource = StringResource(
  id = R.string.trae_html_artifact_generate_link, 
  
)

public fun __res_init_trae_html_artifact_generating_link(): StringResource = StringResource(
  id = R.string.trae_html_artifact_generating_link, 
  
)

public fun __res_init_trae_html_artifact_link_generate_failed(): StringResource = StringResource(
  id = R.string.trae_html_artifact_link_generate_failed, 
  
)

public fun __res_init_trae_html_artifact_preview_loading(): StringResource = StringResource(
  id = R.string.trae_html_artifact_preview_loading, 
  
)

public fun __res_init_trae_html_artifact_restart_service(): StringResource = StringResource(
  id = R.string.trae_html_artifact_restart_service, 
  
)

public fun __res_init_trae_html_artifact_service_not_running(): StringResource = StringResource(
  id = R.string.trae_html_artifact_service_not_running, 
  
)

public fun __res_init_trae_html_artifact_service_stopped(): StringResource = StringResource(
  id = R.string.trae_html_artifact_service_stopped, 
  
)

public fun __res_init_trae_html_artifact_share_copied(): StringResource = StringResource(
  id = R.string.trae_html_artifact_share_copied, 
  
)

public fun __res_init_trae_html_artifact_share_link_desc(): StringResource = StringResource(
  id = R.string.trae_html_artifact_share_link_desc, 
  
)

public fun __res_init_trae_html_artifact_share_link_desc_shared(): StringResource = StringResource(
  id = R.string.trae_html_artifact_share_link_desc_shared, 
  
)

public fun __res_init_trae_html_artifact_share_link_title(): StringResource = StringResource(
  id = R.string.trae_html_artifact_share_link_title, 
  
)

public fun __res_init_trae_html_artifact_share_text(): StringResource = StringResource(
  id = R.string.trae_html_artifact_share_text, 
  
)

public fun __res_init_trae_html_artifact_stop_sharing(): StringResource = StringResource(
  id = R.string.trae_html_artifact_stop_sharing, 
  
)

public fun __res_init_trae_html_artifact_stop_sharing_failed(): StringResource = StringResource(
  id = R.string.trae_html_artifact_stop_sharing_failed, 
  
)

public fun __res_init_trae_html_preview_document_title(): StringResource = StringResource(
  id = R.string.trae_html_preview_document_title, 
  
)

public fun __res_init_trae_html_preview_open_in_browser(): StringResource = StringResource(
  id = R.string.trae_html_preview_open_in_browser, 
  
)

public fun __res_init_trae_image_preview_error(): StringResource = StringResource(
  id = R.string.trae_image_preview_error, 
  
)

public fun __res_init_trae_image_preview_generated_by_ai(): StringResource = StringResource(
  id = R.string.trae_image_preview_generated_by_ai, 
  
)

public fun __res_init_trae_image_preview_loading(): StringResource = StringResource(
  id = R.string.trae_image_preview_loading, 
  
)

public fun __res_init_trae_image_preview_save_failed(): StringResource = StringResource(
  id = R.string.trae_image_preview_save_failed, 
  
)

public fun __res_init_trae_image_preview_save_success(): StringResource = StringResource(
  id = R.string.trae_image_preview_save_success, 
  
)

public fun __res_init_trae_video_artifact_preview_error(): StringResource = StringResource(
  id = R.string.trae_video_artifact_preview_error, 
  
)

public fun __res_init_trae_video_artifact_preview_loading(): StringResource = StringResource(
  id = R.string.trae_video_artifact_preview_loading, 
  
)

public fun __res_init_trae_video_artifact_preview_playing(): StringResource = StringResource(
  id = R.string.trae_video_artifact_preview_playing, 
  
)

public fun __res_init_trae_video_artifact_preview_speed(): StringResource = StringResource(
  id = R.string.trae_video_artifact_preview_speed, 
  
)
