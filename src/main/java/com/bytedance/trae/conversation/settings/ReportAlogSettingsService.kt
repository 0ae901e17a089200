package com.bytedance.trae.conversation.settings

/** Which failures upload the client log: none unless a scene's codes were set. */
object ReportAlogSettingsService {
    private val uploadCodes = mutableMapOf<String, Set<Long>>()

    fun setUploadCodes(scene: String, codes: Set<Long>) {
        uploadCodes[scene] = codes
    }

    fun shouldUploadAlog(scene: String, bizCode: Long): Boolean = uploadCodes[scene]?.contains(bizCode) == true
}
