package com.bytedance.trae.conversation.imageupload

/** What the image upload service works with: the uploader's host, the token API and the user's id. */
data class ImageUploadSdkConfig(
    val uploaderConfig: UploaderConfig,
    val uploadApi: ConversationCopilotImageUploadApi,
    val getUid: () -> String,
)
