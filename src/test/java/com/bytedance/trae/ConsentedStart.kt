/*
 * Helpers that put the app into a chosen start state for tests. They can run a fresh
 * MainApplication on the test application's base context, first record privacy consent, and sign
 * in with an HTTP token or a stored session that a LocalBackend accepts. awaitOnMain polls a
 * reader while advancing the main looper, for results that arrive through posted work.
 */
package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The next start of the process: a new MainApplication on the test application's base context. */
fun startAgain(app: Application = RuntimeEnvironment.getApplication()): MainApplication {
    val next = MainApplication()
    // Application.attach is not public, so it is called reflectively; it gives the new instance
    // its base context before onCreate, as a process start does.
    ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
    next.onCreate()
    return next
}

/** A start after the user has agreed to the privacy terms; returns the test application. */
fun startConsented(): Application {
    val app = RuntimeEnvironment.getApplication()
    // Consent is recorded before the start, so the start that follows sees the user as agreed.
    PrivacyManager.agree(app)
    startAgain(app)
    return app
}

/** The app's HTTP layer signed in with [token], a token [backend] accepts. */
fun signInWith(backend: LocalBackend, token: String = "t1") {
    // The backend accepts only tokens in validTokens, and the registered ISdkCommonHttp makes the
    // app send this same token.
    backend.validTokens += token
    ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
        override fun getToken() = token
    })
}

/** Signed in as [userId]: the login module's stored session (a token [backend] issued) and user. */
fun signInStored(backend: LocalBackend, userId: String) {
    // The token comes from the backend's own issueSession, so requests made with the stored
    // session pass its checks; the user's e-mail is built from userId.
    com.bytedance.trae.login.traeauth.TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
    com.bytedance.trae.login.traeauth.TraeAuthStorage.saveUserInfo(com.bytedance.trae.login.user.UserInfo(userId, "Tester", "", "$userId@example.com", "", ""))
}

/** What [read] gives once it gives something, running the main looper meanwhile (30 s at most). */
fun <T : Any> awaitOnMain(what: String, read: () -> T?): T {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        // Each round first advances the main looper by 50 ms of fake time, so delayed posts become
        // due; the real 20 ms sleep gives background threads time to progress.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        read()?.let { return it }
        // The deadline is checked only after a read, so one last read happens after the 30 s
        // before the test fails with "no $what".
        if (System.currentTimeMillis() > deadline) org.junit.Assert.fail("no $what")
        Thread.sleep(20)
    }
}
