/*
 * Defines the profiling API that BaseProfiler implements: checkpoints, records that are only
 * logged or also reported, and a builder for records. Levels are the plain ints INFO 0, WARN 1 and
 * ERROR 2, marked by the source-only RecordLevel annotation.
 */
package com.bytedance.sdk.account.log.util

import kotlin.annotation.AnnotationRetention

interface IProfiler {

    fun getTag(): String

    fun checkpoint(checkpointName: String)

    fun recordLogOnly(recordName: String, @RecordLevel level: Int, throwable: Throwable?,
                      vararg params: Pair<String, Any?>)

    fun recordLogOnly(recordName: String, vararg params: Pair<String, Any?>)

    fun recordLogOnly(recordName: String)

    fun recordWithReport(recordName: String, @RecordLevel level: Int, throwable: Throwable?,
                         vararg params: Pair<String, Any?>)

    fun recordWithReport(recordName: String, vararg params: Pair<String, Any?>)

    fun recordWithReport(recordName: String)

    fun newRecord(recordName: String): RecordBuilder

    @Retention(AnnotationRetention.SOURCE)
    annotation class RecordLevel

    /**
     * Collects a record step by step and hands it to the profiler; warn() and error() overwrite
     * each other so the last call wins, params keep their insertion order, and each logOnly or
     * logAndReport call records again. E.g. newRecord("login").addParam("code",
     * 3).error().logOnly() calls recordLogOnly("login", ERROR, null, "code" to 3).
     */
    class RecordBuilder(private val recordName: String, private val profiler: IProfiler) {

        @RecordLevel
        private var level = INFO
        private var throwable: Throwable? = null
        private val params = mutableListOf<Pair<String, Any?>>()

        fun addParam(key: String, value: Any?) = apply {
            this.params.add(key to value)
        }

        fun throwable(throwable: Throwable) = apply {
            this.throwable = throwable
        }

        fun warn() = apply {
            this.level = WARN
        }

        fun error() = apply {
            this.level = ERROR
        }

        fun logOnly() = profiler.recordLogOnly(recordName, level, throwable, *params.toTypedArray())

        fun logAndReport() = profiler.recordWithReport(recordName, level, throwable, *params.toTypedArray())
    }

    companion object {
        const val INFO = 0
        const val WARN = 1
        const val ERROR = 2
    }
}
