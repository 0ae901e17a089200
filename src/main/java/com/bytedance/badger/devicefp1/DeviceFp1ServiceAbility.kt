/*
 * Gets a device identifier by binding a remote service and calling it with uid 0. init binds the
 * service under a lock and blocks on a latch until the connection callback stores the stub in
 * targetService or records an error. After that, collectFingerprint, reset, isAvailable and remove
 * each read targetService and turn a missing target, a failed remote call or a bad result into a
 * DeviceFp1Exception with its own code. clearRuntimeStateLocked unbinds and drops the target
 * whenever a connect attempt fails, so the next init starts a fresh bind.
 */
package com.bytedance.badger.devicefp1

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.config.BadgerConfig
import java.util.concurrent.CountDownLatch

internal class DeviceFp1ServiceAbility() : FingerprintSource() {
    @Volatile
    internal var targetService: IDeviceFp1Service? = null
    private var appContext: Context? = null

    @Volatile
    internal var serviceConnection: ServiceConnection? = null

    /**
     * Set to true only after a non-null stub arrives, and clearRuntimeStateLocked leaves it
     * unchanged.
     */
    @Volatile
    internal var realSupport: Boolean = false

    /**
     * Serializes binding so that two concurrent init calls cannot both bind.
     */
    private val lock = Any()

    override fun getSourceName(): String = "service"

    /**
     * Uses double-checked binding: the quick alive check skips the lock, and the second check
     * inside the lock stops a caller from rebinding after another caller has already connected.
     */
    override fun init(context: Context) {
        this.appContext = context.applicationContext
        if (isServiceAlive()) {
            return
        }
        synchronized(lock) {
            if (!isServiceAlive()) {
                try {
                    // Drops any dead connection left from an earlier attempt before binding again.
                    clearRuntimeStateLocked()
                    val ctx = appContext!!
                    targetService = connectTargetService(ctx)
                } catch (e: CodedException) {
                    // Coded errors pass through unchanged so their code survives, and anything
                    // else becomes ServiceInitException (-2003).
                    throw e
                } catch (e: Throwable) {
                    throw ServiceInitException("service init failed", e)
                }
            }
        }
    }

    /**
     * Blocks the calling thread until onServiceConnected runs or the timeout expires.
     * ServiceConnection callbacks arrive on the main thread, so calling this from the main thread
     * would only return after the full timeout.
     */
    private fun connectTargetService(context: Context): IDeviceFp1Service {
        val connectLatch = CountDownLatch(1)
        // Set by the connection callback, rethrown once the latch is released.
        var bindError: Throwable? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: android.content.ComponentName?, service: IBinder?) {
                try {
                    // A binder that cannot be turned into the interface yields null, which is
                    // recorded as an error rather than stored.
                    val stub = IDeviceFp1ServiceStub.asInterface(service)
                    if (stub == null) {
                        bindError = ServiceInitException(
                            "service stub is null",
                            null
                        )
                        return
                    }
                    targetService = stub
                    realSupport = true
                } catch (e: Throwable) {
                    bindError = ServiceInitException(
                        "service connect handler error, realSupport=$realSupport",
                        e
                    )
                } finally {
                    // Counting down in finally releases the waiting thread on every path,
                    // including the error paths. The latch also makes bindError visible to that
                    // thread.
                    connectLatch.countDown()
                }
            }

            // Only clears the target and keeps the connection, so a later isServiceAlive call
            // returns false and init binds again.
            override fun onServiceDisconnected(name: android.content.ComponentName?) {
                targetService = null
            }
        }

        serviceConnection = connection
        val intent = Intent().apply {
            // The action and package come from BadgerCore.getObfString using fixed keys.
            action = BadgerCore.getObfString(8637716764762599524L)
            `package` = BadgerCore.getObfString(3601054458979015618L)
        }
        val bound = try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            serviceConnection = null
            throw BindException("bind service failed, intent=$intent", e)
        }
        // If bindService returns false, no callback will come, so the method fails at once instead
        // of waiting for the latch.
        if (!bound) {
            serviceConnection = null
            throw BindException("bind service returned false, intent=$intent")
        }

        val connectTimeout = BadgerConfig.devicefp1BindTimeout
        if (!connectLatch.await(connectTimeout.value, connectTimeout.unit)) {
            // Captured before clearing so the timeout message shows the state as it was when the
            // wait ended.
            val alive = isServiceAlive()
            val hasConnection = serviceConnection != null
            clearRuntimeStateLocked()
            throw TimeoutException2(
                "wait service connect timeout, timeout=${connectTimeout.value} ${connectTimeout.unit}, " +
                    "bindResult=$bound, latchCount=${connectLatch.count}, isRealSupport=$realSupport, " +
                    "serviceAlive=$alive, serviceConnection=$hasConnection, " +
                    ErrorFormatter.mainThreadSnapshot(6)
            )
        }

        // An error from the callback is rethrown on the calling thread after the bind is undone.
        val errorSnapshot = bindError
        if (errorSnapshot != null) {
            clearRuntimeStateLocked()
            throw errorSnapshot
        }

        // The target can still be null here if onServiceDisconnected ran after the latch was
        // released.
        return targetService
            ?: run {
                clearRuntimeStateLocked()
                throw ServiceInitException(
                    "service target is null after bind, bindResult=$bound, isRealSupport=$realSupport",
                    null
                )
            }
    }

    /**
     * Checks are applied in order and the first failure throws. A null target gives -2100 and a
     * thrown remote call gives -2105. A null result gives -2101, a non-zero resultCode gives -2102
     * and null or empty data gives -2103. For example, resultCode 3 with 16 bytes of data gives
     * "exportResult.resultCode=3, exportDataLength=16, uid=0".
     */
    override fun collectFingerprint(context: Context): String {
        val uid = 0
        val service = targetService
            ?: throw DeviceFp1Exception(
                ERROR_TARGET_NULL,
                "service target is null, serviceConnection=${serviceConnection != null}, isRealSupport=$realSupport"
            )

        // runCatching wraps only a thrown call, and the elvis operator then handles a call that
        // succeeded but returned null.
        val exportResult = runCatching {
            service.getAppSecureKey(uid)
        }.getOrElse { throw wrapRemoteError(uid, it) }
            ?: throw DeviceFp1Exception(
                ERROR_EXPORT_RESULT_NULL,
                "exportResult is null, uid=$uid, serviceAlive=${isServiceAlive()}"
            )

        if (exportResult.resultCode != 0) {
            throw DeviceFp1Exception(
                ERROR_EXPORT_RESULT_CODE,
                "exportResult.resultCode=${exportResult.resultCode}, " +
                    "exportDataLength=${exportResult.exportData?.size ?: -1}, uid=$uid"
            )
        }

        val exportData = exportResult.exportData
        if (exportData == null || exportData.isEmpty()) {
            throw DeviceFp1Exception(
                ERROR_EXPORT_DATA_EMPTY,
                "exportResult.exportData is empty, resultCode=${exportResult.resultCode}, uid=$uid"
            )
        }
        // The parser returning null and the parser throwing both end in a DeviceFp1Exception.
        return try {
            DeviceFp1.retrieveDeviceIdFromExportedData(exportData)
                ?: throw DeviceFp1Exception(
                    ERROR_BADGER_RETRIEVE_NULL,
                    "parse failed, exportDataLength=${exportData.size}, resultCode=${exportResult.resultCode}"
                )
        } catch (e: DeviceFp1Exception) {
            // Rethrown unchanged so the null-result exception above is not wrapped a second time.
            throw e
        } catch (e: Throwable) {
            throw DeviceFp1Exception(
                ERROR_BADGER_RETRIEVE_THROWABLE,
                "parse failed, exportDataLength=${exportData.size}, resultCode=${exportResult.resultCode}",
                e
            )
        }
    }

    /**
     * Asks the service to generate the key for uid 0 and discards the result.
     */
    override fun reset() {
        val uid = 0
        val service = targetService
            ?: throw DeviceFp1Exception(
                ERROR_TARGET_NULL,
                "service target is null, serviceConnection=${serviceConnection != null}, isRealSupport=$realSupport"
            )
        runCatching {
            service.generateAppSecureKey(uid)
        }.getOrElse { throw wrapRemoteError(uid, it) }
    }

    /**
     * Returns the service's hasAskAlready answer for uid 0.
     */
    override fun isAvailable(): Boolean {
        val uid = 0
        val service = targetService
            ?: throw DeviceFp1Exception(
                ERROR_TARGET_NULL,
                "service target is null, serviceConnection=${serviceConnection != null}, isRealSupport=$realSupport"
            )
        return runCatching {
            service.hasAskAlready(uid)
        }.getOrElse { throw wrapRemoteError(uid, it) }
    }

    /**
     * Calls queryState and ignores its value, so this returns true whenever the remote call does
     * not throw.
     */
    override fun remove(): Boolean {
        val uid = 0
        val service = targetService
            ?: throw DeviceFp1Exception(
                ERROR_TARGET_NULL,
                "service target is null, serviceConnection=${serviceConnection != null}, isRealSupport=$realSupport"
            )
        runCatching {
            service.queryState(uid)
        }.getOrElse { throw wrapRemoteError(uid, it) }
        return true
    }

    fun isRealSupport(): Boolean = realSupport

    /**
     * Records whether the binder still answers at the moment of failure, which separates a dead
     * service from an error inside the call.
     */
    private fun wrapRemoteError(uid: Int, error: Throwable): DeviceFp1Exception {
        return DeviceFp1Exception(
            ERROR_REMOTE_CALL_FAILED,
            "service remote call failed, uid=$uid, serviceAlive=${isServiceAlive()}, isRealSupport=$realSupport",
            error
        )
    }

    /**
     * Callers hold lock, either directly in init or through connectTargetService. An unbind
     * failure is ignored so the fields are still cleared.
     */
    private fun clearRuntimeStateLocked() {
        val context = appContext
        val connection = serviceConnection
        if (context != null && connection != null) {
            runCatching { context.unbindService(connection) }
        }
        serviceConnection = null
        targetService = null
    }

    /**
     * Requires both a live binder and a successful ping. With no target it returns false.
     */
    private fun isServiceAlive(): Boolean {
        return targetService?.asBinder()?.let { binder ->
            binder.isBinderAlive && binder.pingBinder()
        } ?: false
    }

    private companion object {
        private const val ERROR_TARGET_NULL = -2100
        private const val ERROR_EXPORT_RESULT_NULL = -2101
        private const val ERROR_EXPORT_RESULT_CODE = -2102
        private const val ERROR_EXPORT_DATA_EMPTY = -2103
        private const val ERROR_BADGER_RETRIEVE_NULL = -2104
        private const val ERROR_BADGER_RETRIEVE_THROWABLE = -2104
        private const val ERROR_REMOTE_CALL_FAILED = -2105
    }
}
