/*
 * Builds the About page state from host info. The version name is copied from the host. The rows
 * are a fixed list of legal, help and community links, in display order. listOfNotNull drops the
 * filing row when the host reports an overseas build, so overseas builds get five rows and all
 * others get six.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.trae_setting_about_community
import com.bytedance.trae.home.generated.resources.trae_setting_about_help
import com.bytedance.trae.home.generated.resources.trae_setting_about_icp_filing
import com.bytedance.trae.home.generated.resources.trae_setting_about_opensource
import com.bytedance.trae.home.generated.resources.trae_setting_about_privacy
import com.bytedance.trae.home.generated.resources.trae_setting_about_terms
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.host.KmpHostInfo

/** What the About page shows: the app's version and its rows. */
data class SettingsAboutState(
    val versionName: String,
    val items: List<SettingsAboutItem>,
)

/**
 * Holds no state. build reads hostInfo on every call, so the default KmpHostEnvironment must be
 * configured first, or its lateinit info throws on the first read.
 */
object SettingsAboutStateFactory {
    /**
     * Base for the open-source, docs and community links. Each path is appended with its own
     * leading slash, so this value must not end in one.
     */
    private const val SITE = "https://www.product.example"

    /** The mainland build adds its filing record, which opens in a browser. */
    fun build(hostInfo: KmpHostInfo = KmpHostEnvironment): SettingsAboutState = SettingsAboutState(
        versionName = hostInfo.appVersionName,
        items = listOfNotNull(
            SettingsAboutItem(SettingsAboutItemKey.Terms, Res.string.trae_setting_about_terms, SettingsAboutDestination.WebUrl(PrivacyManager.TERMS_URL)),
            SettingsAboutItem(SettingsAboutItemKey.Privacy, Res.string.trae_setting_about_privacy, SettingsAboutDestination.WebUrl(PrivacyManager.PRIVACY_URL)),
            SettingsAboutItem(SettingsAboutItemKey.OpenSource, Res.string.trae_setting_about_opensource, SettingsAboutDestination.WebUrl("$SITE/open-source")),
            SettingsAboutItem(SettingsAboutItemKey.Help, Res.string.trae_setting_about_help, SettingsAboutDestination.WebUrl("$SITE/docs")),
            SettingsAboutItem(SettingsAboutItemKey.Community, Res.string.trae_setting_about_community, SettingsAboutDestination.ExternalBrowser("$SITE/community")),
            SettingsAboutItem(SettingsAboutItemKey.IcpFiling, Res.string.trae_setting_about_icp_filing, SettingsAboutDestination.ExternalBrowser("https://beian.miit.gov.cn/"))
                .takeIf { !hostInfo.isOversea },
        ),
    )
}
