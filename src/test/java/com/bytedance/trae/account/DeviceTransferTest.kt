/*
 * Checks AccountDeviceTransferManager's transfer test once the account settings switch
 * device-transfer logout on. The public key it reports for this device is not a transfer, while
 * the Base64 of a freshly made EC public key is. HostAndroidKeyStore is installed before the app
 * starts.
 */
package com.bytedance.trae.account

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.HostAndroidKeyStore
import com.bytedance.sdk.account.devicetransfer.AccountDeviceTransferManager
import com.bytedance.trae.startConsented
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

/** A stored device key that is not this device's keystore key means the account moved to a new device. */
@RunWith(RobolectricTestRunner::class)
class DeviceTransferTest {
    @Test
    fun onlyAnotherDevicesKeyCountsAsATransfer() {
        HostAndroidKeyStore.install()
        val app = startConsented()
        accountSettings(app, """{"common_config": {"device_transfer_logout_strategy": 1}}""")
        assertTrue(AccountDeviceTransferManager.isEnableDeviceTransferLogout())

        val here = AccountDeviceTransferManager.getPublicKey()
        // A P-256 key pair made here and never stored in the keystore; NO_WRAP below keeps its
        // Base64 on one line, with no line breaks inside.
        val elsewhere = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

        assertTrue(here.isNotEmpty())
        assertFalse(AccountDeviceTransferManager.isDeviceTransfer(here))
        assertTrue(AccountDeviceTransferManager.isDeviceTransfer(Base64.encodeToString(elsewhere.public.encoded, Base64.NO_WRAP)))
    }
}
