/*
 * Exposes a set of string resources as read-only extension properties on Res.string, so callers
 * write Res.string.<key> and hand the result to the Compose resources API. Every getter does
 * nothing but return the member of CommonMainString0 with exactly the same name, so the two lists
 * of names must stay in step: a property added here without a matching member there fails to
 * compile. The getters hold no state and need no call order.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * The getter runs on every access and adds no caching of its own, so whether repeated reads give
 * one instance or several is decided by CommonMainString0, not here.
 */
public val Res.string.trae_artifact_image_load_failed: StringResource
  get() = CommonMainString0.trae_artifact_image_load_failed

public val Res.string.trae_artifact_preview_load_failed: StringResource
  get() = CommonMainString0.trae_artifact_preview_load_failed

public val Res.string.trae_artifact_preview_reload: StringResource
  get() = CommonMainString0.trae_artifact_preview_reload

public val Res.string.trae_html_artifact_copy_link: StringResource
  get() = CommonMainString0.trae_html_artifact_copy_link

public val Res.string.trae_html_artifact_device_offline: StringResource
  get() = CommonMainString0.trae_html_artifact_device_offline

public val Res.string.trae_html_artifact_download_text: StringResource
  get() = CommonMainString0.trae_html_artifact_download_text

public val Res.string.trae_html_artifact_generate_link: StringResource
  get() = CommonMainString0.trae_html_artifact_generate_link

public val Res.string.trae_html_artifact_generating_link: StringResource
  get() = CommonMainString0.trae_html_artifact_generating_link

public val Res.string.trae_html_artifact_link_generate_failed: StringResource
  get() = CommonMainString0.trae_html_artifact_link_generate_failed

/**
 * The property name is also the key string passed to StringResource in the __res_init_ function
 * with the same suffix, so renaming one without the others breaks the link by name.
 */
public val Res.string.trae_html_artifact_preview_loading: StringResource
  get() = CommonMainString0.trae_html_artifact_preview_loading

public val Res.string.trae_html_artifact_restart_service: StringResource
  get() = CommonMainString0.trae_html_artifact_restart_service

public val Res.string.trae_html_artifact_service_not_running: StringResource
  get() = CommonMainString0.trae_html_artifact_service_not_running

public val Res.string.trae_html_artifact_service_stopped: StringResource
  get() = CommonMainString0.trae_html_artifact_service_stopped

public val Res.string.trae_html_artifact_share_copied: StringResource
  get() = CommonMainString0.trae_html_artifact_share_copied

/**
 * This property and the _shared one below are separate keys with separate entries, so callers pick
 * which of the two to show.
 */
public val Res.string.trae_html_artifact_share_link_desc: StringResource
  get() = CommonMainString0.trae_html_artifact_share_link_desc

public val Res.string.trae_html_artifact_share_link_desc_shared: StringResource
  get() = CommonMainString0.trae_html_artifact_share_link_desc_shared

public val Res.string.trae_html_artifact_share_link_title: StringResource
  get() = CommonMainString0.trae_html_artifact_share_link_title

public val Res.string.trae_html_artifact_share_text: StringResource
  get() = CommonMainString0.trae_html_artifact_share_text

public val Res.string.trae_html_artifact_stop_sharing: StringResource
  get() = CommonMainString0.trae_html_artifact_stop_sharing

public val Res.string.trae_html_artifact_stop_sharing_failed: StringResource
  get() = CommonMainString0.trae_html_artifact_stop_sharing_failed

/**
 * Properties are kept in alphabetical key order, the same order used by the __res_init_ functions
 * and their byte offsets, which makes the two lists easy to compare line by line.
 */
public val Res.string.trae_html_preview_document_title: StringResource
  get() = CommonMainString0.trae_html_preview_document_title

public val Res.string.trae_html_preview_open_in_browser: StringResource
  get() = CommonMainString0.trae_html_preview_open_in_browser

public val Res.string.trae_image_preview_error: StringResource
  get() = CommonMainString0.trae_image_preview_error

public val Res.string.trae_image_preview_generated_by_ai: StringResource
  get() = CommonMainString0.trae_image_preview_generated_by_ai

public val Res.string.trae_image_preview_loading: StringResource
  get() = CommonMainString0.trae_image_preview_loading

public val Res.string.trae_image_preview_save_failed: StringResource
  get() = CommonMainString0.trae_image_preview_save_failed

public val Res.string.trae_image_preview_save_success: StringResource
  get() = CommonMainString0.trae_image_preview_save_success

public val Res.string.trae_video_artifact_preview_error: StringResource
  get() = CommonMainString0.trae_video_artifact_preview_error

public val Res.string.trae_video_artifact_preview_loading: StringResource
  get() = CommonMainString0.trae_video_artifact_preview_loading

public val Res.string.trae_video_artifact_preview_playing: StringResource
  get() = CommonMainString0.trae_video_artifact_preview_playing

/**
 * Last key in sorted order; a new key belongs at its alphabetical place in this list and in the
 * list of __res_init_ functions.
 */
public val Res.string.trae_video_artifact_preview_speed: StringResource
  get() = CommonMainString0.trae_video_artifact_preview_speed
