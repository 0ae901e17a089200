// Stand-in for the maker's shared-code image SDK (KImage): the Android hook on the Fresco request
// an image is loaded with; KImage applies the blocks to the request of each load.
package com.bytedance.kmp.image.options

import com.facebook.imagepipeline.request.ImageRequestBuilder

class FrescoImageConfig internal constructor() {
    internal val requestBlocks = mutableListOf<(ImageRequestBuilder) -> Unit>()

    fun buildRequest(block: (ImageRequestBuilder) -> Unit) {
        requestBlocks += block
    }
}
