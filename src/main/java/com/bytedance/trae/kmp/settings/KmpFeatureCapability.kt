/*
 * Declares feature switches. Each one has its own remote settings key for Android and for iOS,
 * plus separate defaults for public cloud, byte cloud and enterprise.
 */
package com.bytedance.trae.kmp.settings

enum class KmpFeatureCapability(
    internal val androidRemoteKey: String,
    internal val iosRemoteKey: String,
    internal val publicCloudDefault: Boolean,
    internal val byteCloudDefault: Boolean,
    internal val enterpriseDefault: Boolean,
) {
    /**
     * The two keys differ by platform: an underscore on Android and a hyphen on iOS.
     */
    HtmlShare(
        androidRemoteKey = "share_html",
        iosRemoteKey = "share-html",
        publicCloudDefault = true,
        byteCloudDefault = true,
        enterpriseDefault = false,
    ),
}
