/*
 * Round-trips one integer setting through SmpProcessSettingsProvider. An insert goes to the write
 * URI of a settings file, a query reads the key back from its read URI, and a change notification
 * arrives on the key's observer URI. The provider is created by hand from a ProviderInfo whose
 * authority matches the one its URIs use, so the resolver routes those URIs to it.
 */
package com.bytedance.push.settings.storage

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.ContentObserver
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmpProcessSettingsProviderTest {

    @Test
    fun valueWrittenThroughTheProviderIsReadBackAndAnnounced() {
        val context = RuntimeEnvironment.getApplication()
        val info = ProviderInfo().apply {
            authority = "${context.packageName}.push.settings.smp"
            name = SmpProcessSettingsProvider::class.java.name
        }
        Robolectric.buildContentProvider(SmpProcessSettingsProvider::class.java).create(info)
        val resolver = context.contentResolver

        val observed = mutableListOf<Uri?>()
        val observerUri = SmpProcessSettingsProvider.getObserverUri(context, "push_multi_process", "token_retry", "integer")
        resolver.registerContentObserver(observerUri!!, false, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                observed += uri
            }
        })

        // The write Item carries "-" for key, default and type; the key and its value travel in
        // the ContentValues instead.
        val writeUri = Item("push_multi_process", "-", "-", "-").toUri(SmpProcessSettingsProvider.sBaseUri)
        resolver.insert(writeUri, ContentValues().apply { put("token_retry", 3) })

        // The read Item names the key, a default of "0" and the "integer" type, so getInt(0)
        // returning 3 shows that the stored value, not the default, came back.
        val readUri = Item("push_multi_process", "token_retry", "0", "integer").toUri(SmpProcessSettingsProvider.sBaseUri)
        resolver.query(readUri, null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals(3, cursor.getInt(0))
        }
        // Exactly one notification for the one insert, and it arrives on the key's observer URI.
        assertEquals(listOf<Uri?>(observerUri), observed)
    }
}
