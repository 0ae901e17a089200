package com.bytedance.trae.conversation

import com.bytedance.keva.Keva
import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.toMobileDeviceOrNull
import com.bytedance.trae.im.service.Cli
import com.bytedance.trae.kmp.home.setting.data.ListClisResponseData
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

fun mapDiscoverableDevices(clis: List<Cli>): List<MobileDevice> {
    val seenIds = mutableSetOf<String>()
    return clis.mapNotNull { cli ->
        val id = cli.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        if (!seenIds.add(id)) return@mapNotNull null
        cli.toMobileDeviceOrNull(isAuthenticated = !cli.registeredAt.isNullOrBlank())
    }
}

/**
 * The account's devices (CLIs) as the solo hub lists them. A successful refresh replaces the
 * account's cached id → type list and is published on [cliCatalogUpdates] with the account and
 * activation it was loaded for.
 */
class CliListRepository(
    private val httpClient: KmpHttpClient = AndroidKmpHttpClientFactory.get(),
) {
    @Volatile
    private var accountId: String? = null
    private val accountGeneration = AtomicLong()
    private val catalogRevision = AtomicLong()
    // Each update is a whole catalog: a collector that falls behind skips to the newest instead of holding up refreshes.
    private val updates = MutableSharedFlow<CliCatalogUpdate>(replay = 1, extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Each loaded catalog; a new collector gets the latest one first. */
    val cliCatalogUpdates: SharedFlow<CliCatalogUpdate> = updates.asSharedFlow()

    /** Makes [userId] the account refreshes load for; returns the activation's generation (kept while it stays active). */
    @Synchronized
    fun activateAccount(userId: String): Long {
        if (accountId != userId) {
            accountId = userId
            accountGeneration.incrementAndGet()
        }
        return accountGeneration.get()
    }

    /** No account: refreshes load nothing, and one still in flight carries a generation no longer current. */
    @Synchronized
    fun deactivateAccount() {
        accountId = null
        accountGeneration.incrementAndGet()
    }

    /** The CLIs last known for [userId] on this device, id → type. */
    fun getCachedCliTypes(userId: String): Map<String, String> = readCache(AccountSettingsKeva.getKeva(userId))

    /** Adds a device the signed-in account uses (a new registration, a chat's chosen device) to its cache. */
    fun saveCliId(cliId: String?, cliType: String?) {
        if (cliId.isNullOrBlank() || cliType.isNullOrBlank()) return
        val keva = AccountSettingsKeva.keva
        writeCache(keva, readCache(keva) + (cliId to cliType))
    }

    /** Loads the active account's CLIs; only a successful load is cached and published. */
    suspend fun refreshClisResult(): CliListRefreshResult {
        val userId = accountId ?: return CliListRefreshResult(emptyList(), false)
        val generation = accountGeneration.get()
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = LIST_PATH,
            options = OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ListClisResponseData.serializer()),
        ).data
        if (response == null || !response.isSuccess(SUCCESS_CODES)) return CliListRefreshResult(emptyList(), false)
        val clis = response.data?.clis.orEmpty().map { dto ->
            Cli(
                id = dto.id.ifEmpty { null },
                name = dto.name.ifEmpty { null },
                type = dto.type.ifEmpty { null },
                status = dto.status.ifEmpty { null },
                ideVersion = dto.ideVersion.ifEmpty { null },
                registeredAt = dto.registeredAt.ifEmpty { null },
            )
        }
        writeCache(
            AccountSettingsKeva.getKeva(userId),
            clis.mapNotNull { cli -> cli.type?.let { type -> cli.id?.to(type) } }.toMap(),
        )
        updates.emit(CliCatalogUpdate(userId, generation, catalogRevision.incrementAndGet(), clis))
        return CliListRefreshResult(clis, true)
    }

    /** Loads the active account's CLIs and hands them to [onResult]; a failed load hands nothing. */
    suspend fun fetchClis(onResult: (List<Cli>) -> Unit) {
        val result = refreshClisResult()
        if (result.isSuccess) onResult(result.clis)
    }

    /** The account's devices, each once, for the device picker and the task environment. */
    suspend fun refreshDiscoverableDevices(): DeviceDiscoveryRefreshResult {
        val result = refreshClisResult()
        return DeviceDiscoveryRefreshResult(mapDiscoverableDevices(result.clis), result.isSuccess)
    }

    private fun readCache(keva: Keva): Map<String, String> {
        val json = runCatching { JSONObject(keva.getString(KEY_CLI_TYPES, null) ?: return emptyMap()) }.getOrNull()
            ?: return emptyMap()
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    private fun writeCache(keva: Keva, types: Map<String, String>) {
        keva.storeString(KEY_CLI_TYPES, JSONObject(types).toString())
    }

    companion object {
        private const val LIST_PATH = "/api/solo_hub/v1/apps/clis"
        private const val KEY_CLI_TYPES = "cli_types"

        /** The solo hub answers success with business code 200. */
        private val SUCCESS_CODES = setOf(200L)
        private val OPTIONS = KmpHttpRequestOptions(
            hostType = KmpHostType.Ai,
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            operationName = "cli_list",
        )
        private val shared by lazy { CliListRepository() }

        @JvmStatic
        fun getInstance(): CliListRepository = shared
    }
}
