package com.bytedance.trae.login

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.bytedance.sdk.account.platform.douyin.BaseDouyinEntryActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3: sign in with Douyin. */
@RunWith(RobolectricTestRunner::class)
class DouyinLoginTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun douyinsAuthorizationSignsIn() {
        val app = startConsented()
        // The Douyin app is installed and answers its authorization intent.
        val douyin = ComponentName(BaseDouyinEntryActivity.DOUYIN_PACKAGE, "${BaseDouyinEntryActivity.DOUYIN_PACKAGE}.AuthActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(douyin)
            addIntentFilterForActivity(douyin, IntentFilter(BaseDouyinEntryActivity.ACTION_AUTHORIZE))
        }
        val login = openLogin()
        login.loginView.requireViewById<View>(R.id.douyin_login).performClick()
        shownDialog().findViewById<View>(R.id.btn_agree)!!.performClick()
        var asked: Intent? = null
        waitUntil("Douyin's authorization") { (asked ?: shadowOf(login).nextStartedActivity.also { asked = it }) != null }
        assertEquals(BaseDouyinEntryActivity.ACTION_AUTHORIZE, asked!!.action)

        // Douyin answers the app's entry with a code for the signed-in Douyin account.
        val answer = Intent().setClassName(app, asked!!.getStringExtra(BaseDouyinEntryActivity.EXTRA_CALLER_ENTRY)!!)
            .putExtra(BaseDouyinEntryActivity.EXTRA_AUTH_CODE, backend.login.douyinAuthCode("dy-42"))
        Robolectric.buildActivity(DouyinEntryActivity::class.java, answer).setup()
        waitUntil("home") { shadowOf(login).nextStartedActivity?.component?.className == TaskActivity::class.java.name }

        assertEquals(backend.login.users.getValue("douyin:dy-42").userId,
            ServiceManager.get().getService(ILoginService::class.java)!!.accountInfo.userId)
        assertEquals("douyin", TraeAuthStorage.lastLoginPlatform)
    }
}
