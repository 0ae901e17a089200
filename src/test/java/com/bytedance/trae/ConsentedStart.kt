package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.trae.home.privacy.PrivacyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The next start of the process: a new MainApplication on the test application's base context. */
fun startAgain(app: Application = RuntimeEnvironment.getApplication()): MainApplication {
    val next = MainApplication()
    ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
    next.onCreate()
    return next
}

/** A start after the user has agreed to the privacy terms; returns the test application. */
fun startConsented(): Application {
    val app = RuntimeEnvironment.getApplication()
    PrivacyManager.agree(app)
    startAgain(app)
    return app
}
