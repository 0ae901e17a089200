// Stand-in for the maker's shared-code image SDK (KImage): where an image is read from.
package com.bytedance.kmp.image.options

import org.jetbrains.compose.resources.DrawableResource

sealed interface ImageSource

/** An http(s) address, a file:// or content:// URI or a file path. */
class UrlSource(val url: String) : ImageSource

/** A local file path or a file:// or content:// URI. */
class AssetSource(val path: String) : ImageSource

/** A drawable shipped with the shared code's resources. */
class LocalResourceSource(val resource: DrawableResource) : ImageSource
