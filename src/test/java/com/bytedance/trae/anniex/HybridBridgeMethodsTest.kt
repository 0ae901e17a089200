/*
 * Calls bridge methods through the registry by name, with a context whose owner activity is either
 * a set-up activity or null. The code, message and data of each answer are collected in a list.
 * The tests then read which activity the application's shadow recorded as started and whether the
 * page is finishing.
 */
package com.bytedance.trae.anniex

import android.app.Activity
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.XBridgeRegistry
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridBridgeMethodsTest {
    private val app = startConsented()
    /**
     * Built and taken through setup so the page is a live activity that the bridge can start from
     * or finish.
     */
    private val page = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
    /**
     * One entry per callback, in call order; the tests' single() asserts that exactly one answer
     * came back.
     */
    private val answers = mutableListOf<Triple<Int, String, Map<String, Any?>>>()

    /** A call from a page the activity shows, by the method's name, as the container makes it. */
    private fun callFrom(activity: Activity?, name: String) =
        XBridgeRegistry.call(name, object : IBDXBridgeContext {
            override val ownerActivity = activity
        }, emptyMap()) { code, message, data -> answers += Triple(code, message, data) }

    @Test
    fun goToSoloConversationOpensTheConversationScreen() {
        callFrom(page, "goToSoloConversation")

        assertEquals(GoToSoloConversationMethod.CONVERSATION_ACTIVITY, shadowOf(app).nextStartedActivity.component!!.className)
        // The outer code is the call's result; view.close puts its own code inside the data map
        // instead, as the next test reads it.
        assertEquals(IDLXBridgeMethod.SUCCESS, answers.single().first)
        assertFalse(page.isFinishing)
    }

    @Test
    fun viewCloseClosesThePageAndAnswersItsCode() {
        callFrom(page, "view.close")

        assertTrue(page.isFinishing)
        assertEquals(IDLXBridgeMethod.SUCCESS, answers.single().third["code"])
    }

    @Test
    fun withoutAPageNothingOpensAndTheCallFails() {
        callFrom(null, "goToSoloConversation")

        // With no owner activity, the call answers with code 0 and starts nothing.
        assertEquals(0, answers.single().first)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
