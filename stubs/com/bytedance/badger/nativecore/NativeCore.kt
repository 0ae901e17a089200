// Stand-in for the engine inside the badger SDK's native library (libbdbadger, not in the project):
// stubs/native/bdbadger.c hands every NativeBridge.callNative frame to handle(). It decodes the
// request frame (tlv/RequestBuilder), keeps what the SDK sends it, runs the feature modules
// module/ModuleRegistry lists (built-in and host-registered, minus the disabled feature ids)
// side by side through BadgerModuleBase.execute, and answers in the result frame tlv/NativeInvoker reads:
// node 0 the result code (0 = success), node 1 a message, then the slots the caller reads.
package com.bytedance.badger.nativecore

import android.util.Base64
import com.bytedance.badger.data.BadgerNativeUpdateCallback
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.BadgerUpdateInfo
import com.bytedance.badger.data.BadgerUpdateResult
import com.bytedance.badger.module.BadgerModuleBase
import com.bytedance.badger.tlv.BytesVal
import com.bytedance.badger.tlv.ListVal
import com.bytedance.badger.tlv.StringVal
import com.bytedance.badger.tlv.TlvIntVal
import com.bytedance.badger.tlv.TlvLongVal
import com.bytedance.badger.tlv.TlvNode
import com.bytedance.badger.tlv.TlvReader
import com.bytedance.badger.tlv.TlvWriter
import com.bytedance.badger.utils.MurmurHash3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

object NativeCore {
    private const val UPDATE_SCENE_CALLBACK = 210720606
    private const val COMPOSE_DTRAIT = 1170547622
    private const val DEVICE_INFO = 1647407555
    private const val GET_REPORT = 694703758
    private const val LAST_COLLECT_ERROR = 622132386
    private const val F_CONFIG = 1479127886
    private const val SERVER_TS = 2110929677
    private const val SERVER_TS_PROVIDER = 1167432301
    private const val GEN_CHALLENGE = 2072774977
    private const val UPDATE_FEATURES = 1839164885
    private const val DISABLED_FEATURES = 1400710433
    private const val ROOT_PATH = 1753941038
    private const val OBF_STRING = 1718096667
    private const val EVENT_CODES = 904237534
    private const val FEATURE_METRICS = 826051903
    private const val LATE_VALUE = 1593108244

    private val lock = Any()
    private var disabledFeatures: Set<Int> = emptySet()
    private var rootPath = ""
    private var fConfig = ""
    private var deviceId = ""
    private var serverTs = ""
    private var serverTsProvider: (() -> Any?)? = null
    private var eventCodes: List<Int> = emptyList()
    private var lastCollectError = ""
    private val sceneCallbacks = HashMap<Int, MutableList<BadgerNativeUpdateCallback>>()
    private val sceneCollections = HashMap<Int, Collection>()
    private val metrics = mutableListOf<Metric>()
    private val lateValues = mutableListOf<JSONObject>()
    private val tokens = AtomicLong()

    private class Collection(val features: JSONObject, val full: Boolean, val complete: Boolean)

    /** How long a report without an earlier update of its scene waits for the modules. */
    private const val REPORT_WAIT_MS = 2000L

    private val collectionExecutor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "bdbadger-collect").apply { isDaemon = true }
    }

    private class Metric(val featureId: Int, val totalMs: Long, val isError: Boolean)

    @JvmStatic
    fun handle(payload: ByteArray, extra: Any?): ByteArray {
        val buffer = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN)
        buffer.get() // version
        buffer.get() // flags
        val eventId = buffer.int
        val args = TlvReader(ByteArray(buffer.int).also { buffer.get(it) }).readAll()
        val out = TlvWriter()
        when (eventId) {
            DISABLED_FEATURES -> {
                synchronized(lock) { disabledFeatures = ints(args.first() as ListVal).toSet() }
                ok(out)
            }
            ROOT_PATH -> {
                synchronized(lock) { rootPath = str(args[0]) }
                ok(out)
            }
            F_CONFIG -> {
                synchronized(lock) { fConfig = str(args[0]) }
                ok(out)
            }
            DEVICE_INFO -> {
                synchronized(lock) { deviceId = str(args[0]) }
                ok(out)
            }
            SERVER_TS -> {
                synchronized(lock) { serverTs = str(args[0]) }
                ok(out)
            }
            SERVER_TS_PROVIDER -> {
                @Suppress("UNCHECKED_CAST")
                synchronized(lock) { serverTsProvider = extra as? () -> Any? }
                ok(out)
            }
            EVENT_CODES -> {
                synchronized(lock) { eventCodes = ints(args[1] as ListVal) }
                ok(out)
            }
            GEN_CHALLENGE -> {
                ok(out).writeInt(MurmurHash3.hash((args[0] as BytesVal).value))
            }
            UPDATE_SCENE_CALLBACK -> {
                val sceneId = int(args[0])
                val callback = extra as BadgerNativeUpdateCallback
                // A scene whose update already ended is told at once.
                val ended = synchronized(lock) {
                    sceneCollections.containsKey(sceneId).also { if (!it) sceneCallbacks.getOrPut(sceneId) { mutableListOf() } += callback }
                }
                if (ended) callback.onUpdate(BadgerUpdateInfo(BadgerUpdateResult.COMPLETED))
                ok(out)
            }
            UPDATE_FEATURES -> {
                val sceneId = int(args[2])
                val run = startCollection()
                synchronized(lock) { sceneCollections.remove(sceneId) }
                val collection = run.await(int(args[5]).toLong())
                if (collection.complete) {
                    endUpdate(sceneId, collection)
                } else {
                    collectionExecutor.execute { endUpdate(sceneId, run.await(Long.MAX_VALUE)) }
                }
                ok(out).writeInt(if (collection.complete) BadgerUpdateResult.COMPLETED else BadgerUpdateResult.TIMEOUT)
            }
            COMPOSE_DTRAIT -> {
                val timeoutMs = int(args[1])
                val start = System.currentTimeMillis()
                val collection = startCollection().await(timeoutMs.toLong())
                val total = collection.features.length()
                var collected = 0
                collection.features.keys().forEach { if (collection.features.getJSONObject(it).getInt("code") == 0) collected++ }
                ok(out).writeInt(0)
                    .writeInt(if (collected > 0) 1 else 0)
                    .writeInt(if (collection.full) 1 else 0)
                    .writeInt(collected)
                    .writeInt(total)
                    .writeInt(collected)
                    .writeInt(timeoutMs)
                    .writeInt((System.currentTimeMillis() - start).toInt())
            }
            GET_REPORT -> report(args, out)
            LAST_COLLECT_ERROR -> ok(out).writeString(synchronized(lock) { lastCollectError })
            FEATURE_METRICS -> {
                val taken = synchronized(lock) { metrics.toList().also { metrics.clear() } }
                ok(out).beginList()
                taken.forEach {
                    out.beginObject()
                        .writeInt(it.featureId)
                        .writeLong(it.totalMs)
                        .writeLong(0L)
                        .writeLong(it.totalMs)
                        .writeBoolean(it.isError)
                        .writeBoolean(false)
                        .writeBoolean(false)
                        .endObject()
                }
                out.endList()
            }
            // A module's value that came after its request's wait: kept for the next report when
            // the token is one this core issued.
            LATE_VALUE -> {
                val token = (args[0] as TlvLongVal).value
                if (token in 1..tokens.get()) {
                    val value = JSONObject().put("token", token).put("data", str(args[1])).put("elapsed_ms", (args[2] as TlvLongVal).value)
                    synchronized(lock) { lateValues += value }
                    ok(out)
                } else {
                    fail(out, "unknown token")
                }
            }
            // The library's hidden strings are not held by this stand-in.
            OBF_STRING -> fail(out, "string not held")
            else -> fail(out, "unknown event $eventId")
        }
        val tlv = out.toByteArray()
        return ByteBuffer.allocate(10 + tlv.size).order(ByteOrder.BIG_ENDIAN)
            .put(1.toByte()).put(0.toByte()).putInt(eventId).putInt(tlv.size).put(tlv).array()
    }

    /**
     * Args: challenge, challengeKey, timestamp, sceneId, deviceId, triggerPath. Slots: 0 the code,
     * 1 the full flag, 2 the report (base64 of its JSON).
     */
    private fun report(args: List<TlvNode>, out: TlvWriter) {
        val sceneId = int(args[3])
        val collection = synchronized(lock) { sceneCollections.remove(sceneId) } ?: startCollection().await(REPORT_WAIT_MS)
        val report = JSONObject()
            .put("challenge", str(args[0]))
            .put("challenge_key", str(args[1]))
            .put("timestamp", (args[2] as TlvLongVal).value)
            .put("scene_id", sceneId)
            .put("device_id", str(args[4]))
            .put("trigger_path", str(args[5]))
            .put("server_ts", synchronized(lock) { serverTsProvider?.invoke()?.toString() ?: serverTs })
            .put("features", collection.features)
            .put("late_values", JSONArray(synchronized(lock) { lateValues.toList().also { lateValues.clear() } }))
        val payload = Base64.encodeToString(report.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        if (payload.length > 65535) {
            fail(out, "report too large")
            return
        }
        ok(out).writeInt(0).writeInt(if (collection.full) 1 else 0).writeString(payload)
    }

    /**
     * A scene's update ends when every module has answered: the collection is kept for the
     * scene's report and the scene's callbacks are told.
     */
    private fun endUpdate(sceneId: Int, collection: Collection) {
        val callbacks = synchronized(lock) {
            sceneCollections[sceneId] = collection
            sceneCallbacks.remove(sceneId).orEmpty()
        }
        callbacks.forEach { it.onUpdate(BadgerUpdateInfo(BadgerUpdateResult.COMPLETED)) }
    }

    /** Starts every enabled module once, side by side, with one token. */
    private fun startCollection(): Run {
        val (disabled, config) = synchronized(lock) { disabledFeatures to fConfig }
        val token = tokens.incrementAndGet()
        val runs = modules().filterKeys { it !in disabled }.mapValues { (featureId, module) ->
            collectionExecutor.submit<BadgerResult> {
                val start = System.currentTimeMillis()
                module.execute(config, token).also { result ->
                    synchronized(lock) { metrics += Metric(featureId, System.currentTimeMillis() - start, result is BadgerResult.Failure) }
                }
            }
        }
        return Run(runs)
    }

    private class Run(private val runs: Map<Int, Future<BadgerResult>>) {
        /**
         * The results the modules gave within waitMs; a module still running counts as a timeout.
         * Full when every module succeeded.
         */
        fun await(waitMs: Long): Collection {
            val deadline = if (waitMs == Long.MAX_VALUE) Long.MAX_VALUE else System.currentTimeMillis() + waitMs
            val features = JSONObject()
            var full = true
            var complete = true
            var lastError = ""
            for ((featureId, run) in runs) {
                val result = try {
                    run.get(maxOf(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                } catch (e: TimeoutException) {
                    complete = false
                    BadgerResult.Failure(BadgerResult.ERROR_AWAIT_TIMEOUT, "await timeout")
                }
                val entry = when (result) {
                    is BadgerResult.Success -> JSONObject().put("code", 0).put("data", result.data.toString())
                    is BadgerResult.Failure -> {
                        full = false
                        lastError = "$featureId:${result.errorCode}:${result.errorMsg}"
                        JSONObject().put("code", result.errorCode).put("msg", result.errorMsg)
                    }
                }
                features.put(featureId.toString(), entry)
            }
            synchronized(lock) { lastCollectError = lastError }
            return Collection(features, full, complete)
        }
    }

    /**
     * The module table is ModuleRegistry's (built-in and host-registered modules); the library
     * finds it by name, as native code finds Java classes.
     */
    private fun modules(): Map<Int, BadgerModuleBase> {
        val registry = try {
            Class.forName("com.bytedance.badger.module.ModuleRegistry", true, NativeCore::class.java.classLoader)
        } catch (e: ClassNotFoundException) {
            return emptyMap()
        }
        @Suppress("UNCHECKED_CAST")
        return registry.getMethod("modules").invoke(null) as Map<Int, BadgerModuleBase>
    }

    private fun ok(out: TlvWriter): TlvWriter = out.writeInt(0).writeString("")

    private fun fail(out: TlvWriter, message: String) {
        out.writeInt(-1).writeString(message)
    }

    private fun int(node: TlvNode): Int = (node as TlvIntVal).value

    private fun str(node: TlvNode): String = (node as StringVal).value

    private fun ints(list: ListVal): List<Int> = list.items.map { int(it) }
}
