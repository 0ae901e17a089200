/*
 * Drives the update check that runs when TaskActivity starts, against LocalBackend's update routes
 * serving a 40,000-byte APK. A normal update downloads in the background after confirmation and is
 * offered as downloaded on a later start, where confirming starts the installer with a
 * FileProvider URI; a forced update downloads under a progress dialog, and cancelling its dialog
 * finishes the activity. The check and download run off the main thread, so await alternates
 * main-looper idles and short sleeps until a condition yields a value.
 */
package com.bytedance.trae.update

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.UpdateRoutes
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.startConsented
import com.bytedance.trae.update.bits.impl.R
import com.bytedance.trae.update.dialogs.UpdateDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UpdateAtStartTest {
    /**
     * Properties initialise in order, so the backend is running before the consented start.
     */
    private val backend = LocalBackend().start()
    private val app = startConsented()
    /**
     * Byte i is i.toByte(), so values wrap from 127 to -128; the installed content is compared
     * with these bytes one by one.
     */
    private val apk = ByteArray(40_000) { it.toByte() }

    @Before
    fun signIn() {
        TraeAuthStorage.saveJwtToken("jwt-u", null)
        backend.validTokens += "jwt-u"
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // FileProvider keeps its roots per authority across Robolectric's per-test data folders.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * The default code is one above the installed version code, so the release counts as newer.
     */
    private fun release(force: Boolean, code: Int = AppHost.updateVersionCode + 1) =
        UpdateRoutes.Release(code, "0.0.26", "Faster chats", force, apk)

    private fun home(): TaskActivity = Robolectric.buildActivity(TaskActivity::class.java).setup().get()

    /** Runs the main looper until [done] holds (the check and downloads run on threads of their own). */
    private fun <T : Any> await(done: () -> T?): T {
        // 3000 rounds of at least 10 ms give roughly 30 seconds before the wait fails.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    /**
     * Only dialogs still showing count, and the last shown one wins.
     */
    private fun shownDialog(): UpdateDialog? = ShadowDialog.getShownDialogs().lastOrNull { it is UpdateDialog && it.isShowing } as UpdateDialog?

    private fun progressDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_update_hint) != null }

    /**
     * nextStartedActivity removes the intent it returns, so each started intent is seen once.
     */
    private fun installIntent(): Intent? = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }

    @Test
    fun newerVersionAtStartDownloadsInTheBackgroundAndInstallsAtTheNextStart() {
        backend.update.latest = release(force = false)
        home()
        val dialog = await { shownDialog() }
        assertEquals("Faster chats", dialog.requireViewById<TextView>(R.id.tvDialogContent).text.toString())
        dialog.requireViewById<TextView>(R.id.btnDialogConfirm).performClick()
        assertEquals(app.getString(R.string.trae_update_downloading_bg), ShadowToast.getTextOfLatestToast())

        // The next start offers the downloaded APK; confirming hands it to the installer.
        val next = await {
            home()
            val offer = await { shownDialog() }
            offer.takeIf { it.requireViewById<TextView>(R.id.tvDialogContent).text.contains("downloaded") } ?: run { offer.dismiss(); null }
        }
        next.requireViewById<TextView>(R.id.btnDialogConfirm).performClick()
        val install = installIntent()!!
        // The provider is created here so the content resolver can open the install URI.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider(install.data!!.authority!!, PackageManager.GET_META_DATA)!!)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(apk, app.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun forcedUpdateDownloadsInFrontThenInstallsAndClosingExits() {
        backend.update.latest = release(force = true)
        home()
        val dialog = await { shownDialog() }
        dialog.requireViewById<TextView>(R.id.btnDialogConfirm).performClick()
        // Confirming a forced update closes the update dialog; the download is followed through
        // the progress dialog instead.
        assertNull(shownDialog())
        assertEquals("application/vnd.android.package-archive", await { installIntent() }.type)
        assertEquals(app.getString(R.string.trae_update_download_completed),
            progressDialog()!!.requireViewById<TextView>(R.id.tv_update_hint).text.toString())

        // A further start offers the forced update again, and its cancel button finishes the
        // activity.
        val again = home()
        await { shownDialog() }.requireViewById<TextView>(R.id.tvDialogCancel).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun noDialogWhenTheServerHasNoNewerVersion() {
        // A release with exactly the installed code is not newer.
        backend.update.latest = release(force = false, code = AppHost.updateVersionCode)
        home()
        await { backend.update.checks.firstOrNull() }
        // The check has reached the backend; the pause and idle give its answer time to reach the
        // main thread before the absence of a dialog is asserted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shownDialog())
    }
}
