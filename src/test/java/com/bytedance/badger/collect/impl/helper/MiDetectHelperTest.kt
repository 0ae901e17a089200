/*
 * Tests the helper that binds to the device's safety detect service and asks it for trust status.
 * When the service cannot be bound, init returns false and a status request still completes at
 * once, with code -1 and the bind exception in the callback's JSON. When a local stub stands
 * behind a raw binder, init binds to it. The request then reaches the stub with the package name,
 * the nonce and version 2, and the stub's answer lands in trust_device_info.
 */
package com.bytedance.badger.collect.impl.helper

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectCallback
import com.bytedance.badger.collect.impl.vendor.xiaomi.IMiSafetyDetectServer
import com.bytedance.badger.module.MiTrustDeviceModule
import com.bytedance.badger.module.TrustDeviceCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MiDetectHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Releases the helper's binding so that each test's init starts with no connection.
        MiDetectHelper.release(context)
    }

    @Test
    fun withoutTheSafetyServiceADetectCallFailsWithTheBindError() {
        // Makes binding to this action fail, which is what drives init to return false.
        shadowOf(context).declareActionUnbindable("com.xiaomi.security.xsof.SAFETY_DETECT_SERVICE")
        assertFalse(MiDetectHelper.init(context, "app", "key"))

        val info = JSONObject()
        val latch = CountDownLatch(1)
        // The callback writes into info and counts the latch down. A count of 0 right after the
        // call shows that the failure is delivered synchronously.
        MiDetectHelper.getTrustDeviceStatus("n1", TrustDeviceCallback(MiTrustDeviceModule(), info, latch))

        assertEquals(0, latch.count)
        val result = info.getJSONObject("trust_device_info")
        assertEquals(-1, result.getInt("code"))
        assertTrue(result.getString("msg"), result.getString("msg").contains("BindServiceException"))
    }

    @Test
    fun theServiceAnswersThroughItsBinderIntoTheTrustResult() {
        val calls = mutableListOf<String>()
        val server = object : IMiSafetyDetectServer.Stub() {
            override fun getTrustDeviceStatusInfo(commonParams: String, nonce: String, serverVersion: Int,
                                                  callback: IMiSafetyDetectCallback) {
                calls += "${JSONObject(commonParams).getString("PACKAGE_NAME")} $nonce $serverVersion"
                callback.onResult("trusted", 0)
            }
            // The other service methods are not reached by these calls.
            override fun getRiskAppList(commonParams: String, callback: IMiSafetyDetectCallback) = Unit
            override fun getSimulatedTouchResult(commonParams: String, timestamp: Long,
                                                 callback: IMiSafetyDetectCallback) = Unit
        }
        // Seen only through its binder, as from another process: the helper talks to it over Parcels.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
                server.transact(code, data, reply, flags)
        }
        // Binding to this component hands back the raw binder.
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName("com.miui.securitycenter", "SafetyDetectService"), remote)
        assertTrue(MiDetectHelper.init(context, "app", "key"))
        // Runs the main looper so the bind's connection callback is delivered before the request
        // is made.
        shadowOf(Looper.getMainLooper()).idle()

        val info = JSONObject()
        val latch = CountDownLatch(1)
        MiDetectHelper.getTrustDeviceStatus("n2", TrustDeviceCallback(MiTrustDeviceModule(), info, latch))

        // The version argument is 2, as the helper sends it.
        assertEquals(listOf("${context.packageName} n2 2"), calls)
        assertEquals(0, latch.count)
        val result = info.getJSONObject("trust_device_info")
        assertEquals("trusted", result.getString("value"))
        assertEquals(0, result.getInt("code"))
    }
}
