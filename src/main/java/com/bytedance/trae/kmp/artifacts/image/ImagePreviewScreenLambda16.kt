/*
 * Holds the image preview screen's arguments and, when invoked with a composer and change flags,
 * forwards everything to imagePreviewScreenLambda16.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class ImagePreviewScreenLambda16(
    private val `$items`: List<ImagePreviewItemState>,
    private val `$index`: Int,
    private val `$onBack`: () -> Unit,
    private val `$onIndexChanged`: (Int) -> Unit,
    private val `$onPrevious`: () -> Unit,
    private val `$onNext`: () -> Unit,
    private val `$onRetry`: () -> Unit,
    private val modifier: Modifier,
    private val `$changed`: Int,
    private val `$default`: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The stored fields are passed unchanged in declaration order, followed by this call's
     * composer and flags.
     */
    override fun invoke(composer: Composer?, changedFlags: Int) {
        imagePreviewScreenLambda16(`$items`,`$index`,`$onBack`,`$onIndexChanged`,`$onPrevious`,`$onNext`,`$onRetry`,modifier,`$changed`,`$default`,composer,changedFlags)
    }
}
