/*
 * Exposes each drawable handle as a read-only extension property on Res.drawable, so call sites
 * write Res.drawable.name while the handles themselves live in CommonMainDrawable0. Every getter
 * only forwards to the object's property of the same name. The first read through here therefore
 * triggers that property's lazy init, and later reads return the cached handle. The JvmName
 * annotation fixes the name of the Java class that holds these getters as static methods. Without
 * it, the default for this file name would end in KtKt.
 */
@file:JvmName("Drawable0_commonMainKt")

package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * As extensions, these add no field to the receiver. Each read calls the getter, which costs one
 * property lookup plus the lazy check in CommonMainDrawable0. The getter is public although
 * CommonMainDrawable0 is internal. This is allowed because only the getter body names the object,
 * not the signature.
 */
public val Res.drawable.trae_cmp_automation_chin_chevron_down: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_chin_chevron_down

public val Res.drawable.trae_cmp_automation_repository_branch: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_repository_branch

public val Res.drawable.trae_cmp_automation_repository_github: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_repository_github

public val Res.drawable.trae_cmp_automation_tag_doc: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_tag_doc

public val Res.drawable.trae_cmp_automation_tag_plugin: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_tag_plugin

public val Res.drawable.trae_cmp_automation_tag_skill: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_automation_tag_skill

public val Res.drawable.trae_cmp_checkmark: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_checkmark

public val Res.drawable.trae_cmp_ic_attachment_close: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_ic_attachment_close

public val Res.drawable.trae_cmp_ic_attachment_loading: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_ic_attachment_loading

public val Res.drawable.trae_cmp_ic_attachment_retry: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_ic_attachment_retry

public val Res.drawable.trae_cmp_ic_attachment_warning: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_ic_attachment_warning

public val Res.drawable.trae_cmp_lark_contact_group_fallback: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_lark_contact_group_fallback

public val Res.drawable.trae_cmp_lark_contact_person_fallback: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_lark_contact_person_fallback

public val Res.drawable.trae_cmp_native_automation_add: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_add

public val Res.drawable.trae_cmp_native_automation_cloud: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_cloud

public val Res.drawable.trae_cmp_native_automation_create_chat: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_create_chat

public val Res.drawable.trae_cmp_native_automation_create_manual: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_create_manual

public val Res.drawable.trae_cmp_native_automation_create_template: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_create_template

public val Res.drawable.trae_cmp_native_automation_delete: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_delete

public val Res.drawable.trae_cmp_native_automation_edit: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_edit

public val Res.drawable.trae_cmp_native_automation_run: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_automation_run

/**
 * For Java callers, this compiles to a static getTrae_cmp_native_back method whose single
 * parameter is the receiver.
 */
public val Res.drawable.trae_cmp_native_back: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_back

public val Res.drawable.trae_cmp_native_close: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_close

public val Res.drawable.trae_cmp_native_download: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_download

public val Res.drawable.trae_cmp_native_grid_view: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_grid_view

public val Res.drawable.trae_cmp_native_list_view: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_list_view

public val Res.drawable.trae_cmp_native_reload: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_reload

public val Res.drawable.trae_cmp_native_search: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_search

public val Res.drawable.trae_cmp_native_share: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_share

public val Res.drawable.trae_cmp_native_view_mode: DrawableResource
  get() = CommonMainDrawable0.trae_cmp_native_view_mode

/**
 * As in the object, getters run in ascending name order. Each one must name a property that exists
 * in CommonMainDrawable0, or the file stops compiling.
 */
public val Res.drawable.trae_common_video_play: DrawableResource
  get() = CommonMainDrawable0.trae_common_video_play
