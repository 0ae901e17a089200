package com.bytedance.trae.conversation.settings

/** Which failures upload the client log: the app is served no scene's upload codes, so none does. */
object ReportAlogSettingsService {
    fun shouldUploadAlog(scene: String, bizCode: Long): Boolean = false
}
