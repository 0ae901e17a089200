/*
 * Plain holder of six required strings; unlike its sibling DTOs, it is not serializable.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackConsumerUploadCredential(
    val accessKeyId: String,
    val secretAccessKey: String,
    val sessionToken: String,
    val serviceId: String,
    val uploadDomain: String,
    val storeKey: String,
)
