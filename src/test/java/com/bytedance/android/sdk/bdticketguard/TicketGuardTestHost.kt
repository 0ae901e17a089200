/*
 * Supplies the SDK's host side for tests, plus a reset of the SDK's process-wide state. The host
 * forwards each POST the SDK makes to the local backend, keeping the path and encoded query and
 * sending the key values as a form body. It records monitor events in a list guarded by its own
 * lock. The reset waits for any init still in flight and then clears statics across the manager,
 * init tasks, settings, boot, attestation and attest sign. A following start therefore behaves as
 * it would in a fresh process.
 */
package com.bytedance.android.sdk.bdticketguard

import android.content.Context
import android.net.Uri
import com.bytedance.trae.backend.LocalBackend
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootFinishManager
import com.bytedance.android.sdk.bdticketguard.init.TicketInitTaskManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestSignManager
import com.bytedance.android.sdk.bdticketguard.key.attestation.AttestationDataHolder
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardManager
import com.bytedance.sdk.account.ticketguard.TicketGuardSettingsInit
import com.ss.android.token.AttestSignCompensateTask
import com.ss.android.token.TokenGuardLoginListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The host's side of the SDK: its context, the events it monitors, and the network it lends the SDK, which sends each
 * POST to the local backend under the path (and query) the SDK built.
 */
class TicketGuardTestHost(private val backend: LocalBackend) : TicketGuardInitParam {
    /**
     * Appended under a lock on the list itself, so events reported from several threads are not
     * lost.
     */
    val events = mutableListOf<Pair<String, JSONObject?>>()
    /**
     * One client is shared by every call, so OkHttp pools the connections to the backend.
     */
    private val client = OkHttpClient()

    override fun getApplicationContext(): Context = RuntimeEnvironment.getApplication()

    override fun getMonitor(): IMonitor = IMonitor { name, params -> synchronized(events) { events += name to params } }

    override fun getNetwork(): INetwork = object : INetwork {
        // maxNetworkLen is not used. The URL's host is replaced by the backend's, while its path
        // and query are kept.
        override fun executePost(maxNetworkLen: Int, url: String, keyValues: Map<String, String>?, headers: List<TTHeader>?): TTResponse {
            val uri = Uri.parse(url)
            // A null keyValues map still sends an empty form, so the request stays a POST with a
            // body.
            val form = FormBody.Builder().apply { keyValues?.forEach { (k, v) -> add(k, v) } }.build()
            // encodedPath and encodedQuery keep the percent escapes as the SDK wrote them. A URL
            // with no query gets no ? appended.
            val request = Request.Builder().url(backend.url(uri.encodedPath + (uri.encodedQuery?.let { "?$it" } ?: "")))
                .apply { headers?.forEach { addHeader(it.name, it.value) } }.post(form).build()
            // use closes the response once its body has been read into the TTResponse. Error
            // status codes are returned rather than thrown; only I/O failures throw.
            client.newCall(request).execute().use { response ->
                return TTResponse(url, response.code, response.headers.map { TTHeader(it.first, it.second) }, response.body?.string())
            }
        }
    }
}

/**
 * The ticket guard's process-wide state as a new process of the app has it: the app's earlier starts in this JVM (and the
 * SDK's own tests) leave their manager, init, settings source, boot, attestation, attest sign and its compensation behind.
 */
fun ticketGuardAsNewProcess() {
    // A start's init still running would report its result after the reset below, and the next start would take it and
    // make no manager: let it end first.
    val initStarted = ReflectionHelpers.getStaticField<AtomicBoolean>(AccountTicketGuardManager::class.java, "hasCallInitTicket")
    // Waits up to 30 s while an init has started but has not yet set ticketInitStatus. After the
    // deadline it goes on with the reset anyway.
    val deadline = System.currentTimeMillis() + 30_000
    while (initStarted.get() && ReflectionHelpers.getStaticField<Boolean?>(AccountTicketGuardManager::class.java, "ticketInitStatus") == null &&
        System.currentTimeMillis() < deadline) Thread.sleep(20)
    runCatching { AttestationDataHolder.clearAttestationResult() } // fails only while no manager was ever made: nothing kept then
    // Empties the cached attest sign, so a test waiting for a new sign cannot be satisfied by an
    // old one.
    ReflectionHelpers.getStaticField<AtomicReference<Any?>>(AttestSignManager::class.java, "currentCache").set(null)
    ReflectionHelpers.getStaticField<AtomicBoolean>(AttestSignManager::class.java, "hasReadFromSp").set(true)
    // With no manager set, the next start builds a new one, which the start test checks with
    // assertNotSame.
    TicketGuardInnerFrameWork.manager = null
    // Every init task goes back to NOT_STARTED so the next start runs them all again.
    InitTask.values().forEach { TicketInitTaskManager.updateInitTaskState(it, InitTaskState.NOT_STARTED) }
    ReflectionHelpers.getStaticField<AtomicBoolean>(AccountTicketGuardManager::class.java, "hasCallInitTicket").set(false)
    ReflectionHelpers.setStaticField(AccountTicketGuardManager::class.java, "ticketInitStatus", null)
    ReflectionHelpers.setStaticField(AccountTicketGuardManager::class.java, "hadInitAttestSign", false)
    // Letting settings init run again and dropping the getter makes the next start read the
    // account settings the test has just written.
    ReflectionHelpers.setStaticField(TicketGuardSettingsInit::class.java, "isInitialized", false)
    TicketGuardSettings.settingsGetter = null
    // These boot, compensation and login flags are cleared so that the next start takes the same
    // first-time paths again.
    ReflectionHelpers.setStaticField(TicketGuardBootFinishManager::class.java, "isAppBootFinishedGetter", null)
    ReflectionHelpers.getStaticField<AtomicBoolean>(TicketGuardBootFinishManager::class.java, "hasBootFinished").set(false)
    ReflectionHelpers.getStaticField<AtomicBoolean>(AttestSignCompensateTask::class.java, "isRegisteredCallback").set(false)
    ReflectionHelpers.getStaticField<AtomicBoolean>(TokenGuardLoginListener::class.java, "isLoginTriggered").set(false)
}
