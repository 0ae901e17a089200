// Stand-in for the maker's shared-code image SDK (KImage): loads the source off the main thread
// (http(s) through okhttp, files and content URIs through the content resolver), decodes it with
// BitmapFactory and shows it; the options' placeholders show while loading and on failure.
package com.bytedance.kmp.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.bytedance.kmp.image.options.AnimatedImageOptions
import com.bytedance.kmp.image.options.AssetSource
import com.bytedance.kmp.image.options.FrescoImageConfig
import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImagePlaceholder
import com.bytedance.kmp.image.options.ImageSource
import com.bytedance.kmp.image.options.LocalResourceSource
import com.bytedance.kmp.image.options.UrlSource
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.compose.resources.painterResource

private val httpClient by lazy { OkHttpClient() }

@Composable
fun KImage(
    source: ImageSource,
    contentDescription: String?,
    options: ImageOptions,
    modifier: Modifier = Modifier,
) {
    val shaped = if (options.asCircle) modifier.clip(CircleShape) else modifier
    val contentScale = options.scaleType.toComposeScaleType()
    if (source is LocalResourceSource) {
        LaunchedEffect(source, options) {
            options.animatedImageOptions?.onControllerReady?.invoke(AnimatedImageOptions.Controller())
        }
        Image(painterResource(source.resource), contentDescription, shaped, contentScale = contentScale)
        return
    }
    val context = LocalContext.current.applicationContext
    // null while loading; a failure keeps the error placeholder
    val bitmap = remember(source) { mutableStateOf<Bitmap?>(null) }
    val failed = remember(source) { mutableStateOf(false) }
    LaunchedEffect(source, options) {
        options.imageLoadListener?.onLoadStart()
        val loaded = try {
            withContext(Dispatchers.IO) { load(context, source, options.platformImageConfig) }
        } catch (e: IOException) {
            failed.value = true
            options.imageLoadListener?.onFail(e)
            return@LaunchedEffect
        }
        bitmap.value = loaded
        options.imageLoadListener?.onSuccess(ImageLoadListener.SuccessResult(loaded.width, loaded.height))
    }
    val image = bitmap.value
    if (image != null) {
        Image(image.asImageBitmap(), contentDescription, shaped, contentScale = contentScale)
    } else {
        val placeholder: ImagePlaceholder? = if (failed.value) options.errorPlaceHolder else options.loadingPlaceHolder
        if (placeholder != null) {
            Image(
                painterResource(placeholder.resId),
                contentDescription,
                shaped,
                contentScale = placeholder.scaleType.toComposeScaleType(),
            )
        }
    }
}

private fun load(context: Context, source: ImageSource, platform: FrescoImageConfig?): Bitmap {
    val address = when (source) {
        is UrlSource -> source.url
        is AssetSource -> source.path
        is LocalResourceSource -> error("drawn from resources")
    }
    val bytes = when {
        address.startsWith("http://") || address.startsWith("https://") ->
            httpClient.newCall(Request.Builder().url(address).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $address")
                response.body!!.bytes()
            }
        address.startsWith("content://") || address.startsWith("file://") ->
            context.contentResolver.openInputStream(Uri.parse(address))?.use { it.readBytes() }
                ?: throw IOException("cannot open $address")
        else -> File(address).readBytes()
    }
    // the request's resize options bound the decoded size (halving while both sides stay above it)
    val resize = platform?.let { config ->
        ImageRequestBuilder.newBuilderWithSource(Uri.parse(address)).also { request ->
            config.requestBlocks.forEach { it(request) }
        }.resizeOptions
    }
    val decode = BitmapFactory.Options().apply { inSampleSize = 1 }
    if (resize != null) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        while (bounds.outWidth / (decode.inSampleSize * 2) >= resize.width &&
            bounds.outHeight / (decode.inSampleSize * 2) >= resize.height
        ) {
            decode.inSampleSize *= 2
        }
    }
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decode) ?: throw IOException("not an image: $address")
}
