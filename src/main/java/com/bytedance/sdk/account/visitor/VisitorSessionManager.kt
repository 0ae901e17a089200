/*
 * Registry holding one visitor session service per realAid. initSessionConfig must run after
 * TTTokenManager is initialized, or it logs an error and creates nothing.
 */
package com.bytedance.sdk.account.visitor

import com.ss.android.token.TTTokenManager
import java.util.concurrent.ConcurrentHashMap

object VisitorSessionManager {
    private const val TAG = "VisitorSessionManager"

    private val instanceMap = ConcurrentHashMap<Int, IVisitorSessionService>(4)
    /**
     * Synchronized so that two concurrent calls cannot both pass the containsKey check for the
     * same realAid. A repeated realAid keeps its first service: passing two configs with realAid 1
     * creates one instance, and the second config is skipped.
     */
    @Synchronized
    @JvmStatic
    fun initSessionConfig(vararg visitorSessionConfigs: VisitorSessionConfig) {
        VisitorLogger.d(TAG, "init start")
        if (!TTTokenManager.isInited()) {
            VisitorLogger.e(TAG, "TTTokenManager not initialized, please init TTTokenManager first")
            return
        }
        for (config in visitorSessionConfigs) {
            val realAid = config.realAid
            if (instanceMap.containsKey(realAid)) {
                VisitorLogger.d(TAG, "instance already exists for realAid=$realAid")
                continue
            }
            VisitorLogger.d(TAG, "initialized instance for realAid=$realAid")
            val serviceInstance = VisitorSessionServiceImpl(realAid)
            // Init runs before the put, so getInstance never sees an uninitialized service.
            serviceInstance.init(config)
            instanceMap[realAid] = serviceInstance
        }
        VisitorLogger.d(TAG, "initSessionConfig completed")
    }

    @JvmStatic
    fun getInstance(realAid: Int): IVisitorSessionService? {
        return instanceMap[realAid]
    }
    @JvmStatic
    fun clearInstance(realAid: Int) {
        // Does nothing for an unknown realAid; otherwise the service is cleaned up before removal.
        instanceMap[realAid]?.let {
            (it as? VisitorSessionServiceImpl)?.cleanInstance()
            instanceMap.remove(realAid)
            VisitorLogger.i(TAG, "cleared instance for realAid=$realAid")
        }
    }
}
