/*
 * Configures Fresco to run without native code: it uses Java-heap memory buffers and the Java
 * image transcoder. initFresco must run before any Fresco-backed view is used.
 */
package com.bytedance.trae.image.fresco

import android.content.Context
import com.bytedance.trae.image.api.IImageInitiator
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

/** Sets up Fresco's image pipeline in Java memory: the app ships no native image libraries. */
class FrescoImageInitiator(private val context: Context) : IImageInitiator {
    override fun initFresco() {
        val config = ImagePipelineConfig.newBuilder(context)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .build()
        // The null leaves the Drawee config at its defaults. The false flag keeps Fresco from
        // loading its native code, which matches the buffer memory and Java transcoder chosen
        // above.
        Fresco.initialize(context, config, null, false)
    }
}
