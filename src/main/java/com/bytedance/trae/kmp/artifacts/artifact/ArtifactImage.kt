/*
 * Renders an artifact image from an ArtifactImageUiState, showing the loading slot, a failure
 * placeholder or the platform image loader. When the loader's listener reports a failure, a local
 * flag switches the display to Failed. The flag is reset only when a different state value
 * arrives. The failure placeholder is a column with a tinted icon above a one-line label, both in
 * disabled colors.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_image_load_failed
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_image_load_failed_icon
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun ArtifactImage(
  state: ArtifactImageUiState,
  modifier: Modifier = Modifier,
  tag: String? = null,
  imageScaleType: ImageScaleType = ImageScaleType.CENTER_CROP,
  decodeSize: ArtifactImageDecodeSize? = null,
  loading: @Composable () -> Unit = { ArtifactGridImageLoading() },
  failureIcon: DrawableResource = Res.drawable.trae_artifact_image_load_failed_icon,
  failureText: StringResource = Res.string.trae_artifact_image_load_failed,
  failureIconColorFilter: ColorFilter? = null,
  failureDescription: String? = null,
  description: String? = null,
  onLoadFailed: () -> Unit = {},
) {
  // Reset the runtime failure flag whenever a new state arrives.
  var loadError by remember(state) { mutableStateOf(false) }
  // The listener is remembered and is not rebuilt on recomposition, so it reads this holder to
  // call the newest onLoadFailed rather than the one it first captured.
  val currentOnLoadFailed by rememberUpdatedState(onLoadFailed)
  // onFail does its work inside a coroutine from this scope, which is tied to the composition. The
  // flag write and the callback are therefore dropped once the composable has left the
  // composition.
  val callbackScope = rememberCoroutineScope()
  // Example: state is Ready and the loader fails, so loadError becomes true and Failed is shown.
  // If the parent passes an equal state again, remember(state) keeps the flag. A new, unequal
  // state resets it to false.
  val displayState = if (loadError) {
    ArtifactImageUiState.Failed
  } else {
    state
  }
  when (displayState) {
    ArtifactImageUiState.Loading -> loading()
    ArtifactImageUiState.Failed -> {
      ArtifactImageFailure(
        failureIcon = failureIcon,
        failureText = failureText,
        failureIconColorFilter = failureIconColorFilter,
        failureDescription = failureDescription,
      )
    }

    is ArtifactImageUiState.Ready -> {
      // Keyed on uri and decode size, so the same listener instance reaches the loader across
      // recompositions until either key changes.
      val imageLoadListener = remember(
        displayState.localUri,
        decodeSize,
      ) {
        object : ImageLoadListener {
          /**
           * Start and success are ignored; only a failure changes what is displayed.
           */
          override fun onLoadStart() {
          }

          override fun onSuccess(result: ImageLoadListener.SuccessResult) {
          }

          override fun onFail(throwable: Throwable) {
            callbackScope.launch {
              loadError = true
              currentOnLoadFailed()
            }
          }
        }
      }
      // The tag is passed as the loader's contentDescription parameter, while description, when
      // not null, is added as semantics on the caller's modifier.
      PlatformArtifactImage(
        localUri = displayState.localUri,
        imageFormat = displayState.imageFormat,
        size = decodeSize,
        scaleType = imageScaleType,
        loadListener = imageLoadListener,
        contentDescription = tag,
        modifier = modifier.then(
          if (description != null) Modifier.semantics {
            contentDescription = description
          } else {
            Modifier
          },
        ),
      )
    }
  }
}

@Composable
private fun ArtifactImageFailure(
  failureIcon: DrawableResource,
  failureText: StringResource,
  failureIconColorFilter: ColorFilter?,
  failureDescription: String?,
) {
  // Fills the available space and sits FailureTopPadding below the top instead of being centered
  // vertically. When failureDescription is given, it labels the whole column for accessibility.
  Column(
    modifier = Modifier.fillMaxSize()
      .padding(
        top = FailureTopPadding,
      )
      .then(
        if (failureDescription != null) {
          Modifier.semantics {
            contentDescription = failureDescription
          }
        } else {
          Modifier
        },
      ),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The icon has a null contentDescription, and a caller-supplied filter replaces the default
    // disabled tint.
    Image(
      painter = painterResource(failureIcon),
      contentDescription = null,
      modifier = Modifier.size(FailureIconSize),
      colorFilter = failureIconColorFilter ?: ColorFilter.tint(TraeTheme.colors.iconIconDisabled),
    )
    Spacer(modifier = Modifier.height(FailureIconTextGap))
    // Kept to one line, and longer text is cut off with an ellipsis.
    Text(
      text = kmpStringResource(failureText),
      color = TraeTheme.colors.textTextDisabled,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = TraeTheme.typography.footnote,
    )
  }
}

/**
 * Fixed dp dimensions for the failure layout: icon size, the gap between icon and text, and the
 * top offset.
 */
private val FailureIconSize = 24.dp

private val FailureIconTextGap = 8.dp

private val FailureTopPadding = 38.dp
