/*
 * Checks that WXShareDependImpl asks the share panel to filter its channel until the package it
 * looks for is installed, and afterwards offers a WXShare channel under its display name.
 * AppHost.init runs before InitShareSdk, and both run before the channel is created.
 */
package com.bytedance.ug.sdk.share.channel.wechat.impl

import android.content.pm.PackageInfo
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.InitShareSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXShareDependImplTest {

    @Test
    fun weChatChannelIsOfferedOnlyOnceWeChatIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.init(app)
        // the app's share launch task sets the share SDK up
        InitShareSdk().runInternal()
        val channel = WXShareDependImpl(app)

        assertTrue("no WeChat on the device: the panel leaves the channel out", channel.needFiltered())

        // From here Robolectric's package manager reports that package as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertFalse(channel.needFiltered())
        assertEquals("微信", channel.channelName)
        assertTrue(channel.getChannel(app) is WXShare)
    }
}
