/*
 * Shows an image from a URL through KImage, using the given resource as the placeholder while
 * loading and on error. A blank URL skips loading and draws the placeholder directly, with the
 * scale type converted for Compose.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImagePlaceholder
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.kmp.image.options.UrlSource
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun OnlineSvgImageView(
  url: String,
  placeholder: DrawableResource,
  contentDescription: String? = null,
  modifier: Modifier = Modifier,
  type: ImageScaleType = ImageScaleType.FIT_CENTER,
) {
  // Blank includes empty and whitespace-only URLs; no request is made for them.
  if (url.isBlank()) {
    Image(
      painter = painterResource(placeholder),
      contentDescription = contentDescription,
      modifier = modifier,
      contentScale = type.toComposeScaleType(),
    )
    return
  }

  val placeholderImage =
    remember(placeholder, type) { ImagePlaceholder.ofResource(placeholder, type) }
  // Keyed on placeholder and type, so the options are rebuilt only when those change, not on every
  // recomposition.
  val options =
    remember(placeholderImage, type) {
      ImageOptions.newInstance()
        .scaleType(type)
        .loadingPlaceHolder(placeholderImage)
        .errorPlaceHolder(placeholderImage)
    }
  KImage(
    source = UrlSource(url),
    contentDescription = contentDescription,
    options = options,
    modifier = modifier,
  )
}
