/*
 * Checks on a background thread whether the libraries named in an expected-version map are present
 * at least at their minimum versions, and reports each shortfall. checkSdkVersions picks the map
 * for an aid, reads each actual version through getVersionByReflection, compares it with
 * compareVersions and collects MismatchInfo entries for the callback. Each version reader catches
 * its exceptions and returns null, which the loop reports as "Unknown".
 */
package com.bytedance.sdk.account.safety

import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.sdk.account.bus.util.AccountBusUtils
import com.bytedance.sdk.account.log.AccountLog

/**
 * 业务安全库版本检测工具类
 * 负责检测安全库的版本是否不低于期望版本
 */
object SafetyLibVersionChecker {
    
    const val TAG = "SafetyLibVersionChecker"
    
    // default minimum version
    const val DEFAULT_MIN_VERSION_CODE = 0
    const val DEFAULT_MIN_VERSION_NAME = "0.0.0"

    /**
     * 默认所需的版本配置
     */
    private val defaultVersionMap = mapOf<String, Any>(
        "mssdk" to 67699200,
        "bdturing" to "3.7.5",
        "ttnet" to "4.2.223.13"
    )

    /**
     * An aid without an entry here falls back to defaultVersionMap in getExpectedVersionMap.
     */
    private val versionConfigByAid = mutableMapOf<Int, Map<String, Any>>()

    internal fun getExpectedVersionMap(aid: Int): Map<String, Any> {
        return versionConfigByAid[aid] ?: defaultVersionMap
    }
    
    /**
     * @param aid 应用ID
     * @param onResult 结果回调（后台线程）
     */
    fun checkSdkVersions(aid: Int, onResult: (List<MismatchInfo>) -> Unit) {
        // The whole check runs on the ThreadPlus pool, so onResult is invoked there and not on the
        // caller's thread.
        ThreadPlus.submitRunnable {

            // 获取期望的版本配置
            val expectedVersions = getExpectedVersionMap(aid)
            
            val mismatchList = mutableListOf<MismatchInfo>()
            for (versionEntry in expectedVersions) {
                val sdkName = versionEntry.key
                // Integer entries become strings such as "67699200", so compareVersions can still
                // take its numeric path.
                val minVersion = versionEntry.value.toString()


                val actualVersion = getVersionByReflection(sdkName)

                // A failed lookup (null) always counts as a mismatch, whatever the expected
                // version.
                if (actualVersion == null || compareVersions(actualVersion, minVersion) < 0) {
                    val mismatch = MismatchInfo(
                        sdkName = sdkName,
                        expectedVersion = minVersion,
                        actualVersion = actualVersion ?: "Unknown"
                    )
                    mismatchList.add(mismatch)
                }
            }

            // Called even when every library passes, with an empty list.
            onResult(mismatchList)
        }
    }

    /**
     * 通过反射获取包的版本号
     * @param packageName 包名
     * @return 版本号，获取失败返回 null
     */
   internal fun getVersionByReflection(packageName: String): String? {
        return when (packageName) {
            "mssdk" -> getVersionByMSSDK()
            "bdturing" -> getVersionByBDTuring()
            "ttnet" -> getVersionByTTNet()
            else -> {
                // Names without a reader get "0.0.0" rather than null, so they are never reported
                // as "Unknown".
                DEFAULT_MIN_VERSION_NAME
            }
        }
    }
    
    
    /**
     * mssdk 
     */
    private fun getVersionByMSSDK(): String? {
        return try {
            // The method is invoked statically, with a null receiver.
            val result = Class.forName("com.bytedance.mobsec.metasec.ml.MSManagerUtils")
                .getDeclaredMethod("versionInfo").invoke(null)
            var versionInfo: String = result?.toString() ?: ""
            AccountLog.i(TAG, "getVersionByMSSDK: $versionInfo")
            // Takes the digits after "versionCode" and whitespace, e.g. "versionCode 123" yields
            // "123".
            val regex = """versionCode\s+(\d+)""".toRegex()
            val matchResult = regex.find(versionInfo)

            // With no match the code is "0", which is lower than any positive expected code, so it
            // is reported with actual version "0".
            val versionCode = matchResult?.groupValues?.get(1) ?: "0"

            AccountLog.i(TAG, "getVersionByMSSDK trim: $versionCode")

            versionCode
        } catch (e: Exception) {
            AccountLog.e(TAG, "getVersionByMSSDK error: ${e.message}")
            null
        }
    }
    
    /**
     * 获取 bdturing 版本号
     */
    private fun getVersionByBDTuring(): String? {
        return try {
            val versionInfo = Class.forName("com.bytedance.bdturing.reflect.VersionUtils")
                .getDeclaredMethod("getVersionName").invoke(null)
            AccountLog.i(TAG, "getVersionByBDTuring: $versionInfo")


            // A non-String result becomes null and is reported as "Unknown".
            versionInfo as? String
        } catch (e: Exception) {
            AccountLog.e(TAG, "getVersionByBDTuring error: ${e.message}")
            null
        }
    }
    
    /**
     * ttnet
     */
    private fun getVersionByTTNet(): String? {
        return try {
            val versionName = Class.forName("com.bytedance.frameworks.baselib.network.ok3.BuildConfig")
                .getDeclaredField("VERSION_NAME").get(null) as? String
            AccountLog.i(TAG, "getVersionByTTNet: $versionName")
            versionName
        } catch (e: Exception) {
            AccountLog.e(TAG, "getVersionByTTNet error: ${e.message}")
            null
        }
    }
    
    /**
     * 比较两个版本号
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 负数表示 version1 < version2, 0 表示相等, 正数表示 version1 > version2
     */
    internal fun compareVersions(version1: String, version2: String): Int {
        val v1Int = version1.toIntOrNull()
        val v2Int = version2.toIntOrNull()
        // Only when both strings parse as integers is the plain difference used, e.g. "67699300"
        // vs "67699200" gives 100.
        if (v1Int != null && v2Int != null) {
            return v1Int - v2Int
        }

        // Dotted names such as "3.7.5" fall through to AccountBusUtils.
        return AccountBusUtils.compareVersion(version1, version2)
    }
    
    /**
     * 版本不匹配信息
     */
    data class MismatchInfo(
        val sdkName: String,
        val expectedVersion: String,
        val actualVersion: String
    )
}
