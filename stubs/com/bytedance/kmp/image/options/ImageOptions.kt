// Stand-in for the maker's shared-code image SDK (KImage): how one image is shown.
package com.bytedance.kmp.image.options

class ImageOptions private constructor() {
    var scaleType: ImageScaleType = ImageScaleType.FIT_CENTER
        private set
    var loadingPlaceHolder: ImagePlaceholder? = null
        private set
    var errorPlaceHolder: ImagePlaceholder? = null
        private set
    var imageLoadListener: ImageLoadListener? = null
        private set
    var animatedImageOptions: AnimatedImageOptions? = null
        private set
    var asCircle: Boolean = false
        private set
    var platformImageConfig: FrescoImageConfig? = null
        private set

    fun scaleType(type: ImageScaleType): ImageOptions = apply { scaleType = type }

    fun loadingPlaceHolder(placeholder: ImagePlaceholder): ImageOptions = apply { loadingPlaceHolder = placeholder }

    fun errorPlaceHolder(placeholder: ImagePlaceholder): ImageOptions = apply { errorPlaceHolder = placeholder }

    fun imageLoadListener(listener: ImageLoadListener): ImageOptions = apply { imageLoadListener = listener }

    fun animateImageOptions(options: AnimatedImageOptions): ImageOptions = apply { animatedImageOptions = options }

    fun borderAsCircle(): ImageOptions = apply { asCircle = true }

    /** Android only: the block tunes the Fresco request the image is loaded with. */
    fun configurePlatformImage(block: (FrescoImageConfig) -> Unit): ImageOptions =
        apply { block(platformImageConfig ?: FrescoImageConfig().also { platformImageConfig = it }) }

    companion object {
        fun newInstance(): ImageOptions = ImageOptions()
    }
}
