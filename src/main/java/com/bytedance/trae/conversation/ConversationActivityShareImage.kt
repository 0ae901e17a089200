/*
 * Loads the user image, command icon and artifact preview bitmaps for a share image concurrently
 * inside one coroutineScope, so it returns only after all three finish and a failure in one
 * cancels the others.
 */
package com.bytedance.trae.conversation

import android.graphics.Bitmap
import com.bytedance.trae.conversation.chat.share.ShareCommandIconLoader
import com.bytedance.trae.conversation.chat.share.ShareImageGenerator
import com.bytedance.trae.im.model.ParsedChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ConversationActivity.loadShareImageBitmaps(
    generator: ShareImageGenerator,
    messages: List<ParsedChatMessage>,
): Triple<Map<String, Bitmap>, Map<String, Bitmap>, Map<String, Bitmap>> =
    coroutineScope {
        val userImages = async(Dispatchers.IO) { loadUserImageBitmaps(generator, messages) }
        val commandIcons =
            async {
                ShareCommandIconLoader.load(
                    this@loadShareImageBitmaps,
                    generator.collectCommandIconUrls(messages),
                )
            }
        val artifactImages = async(Dispatchers.IO) { loadArtifactPreviewBitmaps(generator, messages) }
        // The order is user images, command icons, then artifact previews.
        Triple(userImages.await(), commandIcons.await(), artifactImages.await())
    }
