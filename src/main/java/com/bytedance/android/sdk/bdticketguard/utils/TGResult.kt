package com.bytedance.android.sdk.bdticketguard.utils

/**
 * TGResult - 结果类型封装
 * 类似于 Rust 的 Result<T, E>
 *
 * 使用示例：
 * ```
 * when (val result = getTicket()) {
 *     is TGResult.Success -> handleSuccess(result.data)
 *     is TGResult.Failure -> handleError(result.exception)
 * }
 *
 * // 或使用函数式风格
 * getTicket()
 *     .onSuccess { handleSuccess(it) }
 *     .onFailure { handleError(it) }
 * ```
 */
sealed class TGResult<out T> {

    /**
     * 成功状态，包含结果数据
     * @param data 成功时的数据
     */
    data class Success<out T>(val data: T) : TGResult<T>()

    /**
     * 失败状态，包含异常信息
     * @param exception 失败时的异常
     */
    data class Failure(val exception: Throwable) : TGResult<Nothing>()

    /**
     * 获取数据，如果失败则返回 null
     */
    fun getOrNull(): T? = when (this) {
        is Success -> data
        is Failure -> null
    }

    /**
     * 获取数据，如果失败则返回默认值
     * @param default 默认值
     */
    fun getOrDefault(default: @UnsafeVariance T): T = when (this) {
        is Success -> data
        is Failure -> default
    }

    /**
     * 获取数据，如果失败则抛出异常
     * @throws Throwable 如果是失败状态
     */
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Failure -> throw exception
    }

    /**
     * 获取异常信息，如果成功则返回 null
     */
    fun exceptionOrNull(): Throwable? = when (this) {
        is Success -> null
        is Failure -> exception
    }

    /**
     * 检查是否为成功状态
     */
    fun isSuccess(): Boolean = this is Success

    /**
     * 检查是否为失败状态
     */
    fun isFailure(): Boolean = this is Failure

    /**
     * 成功时执行操作
     * @param action 要执行的操作
     * @return 当前 Result，支持链式调用
     */
    inline fun onSuccess(action: (T) -> Unit): TGResult<T> {
        // The action is not wrapped, so an exception it throws reaches the caller instead of
        // becoming a Failure. The same instance is returned, so calls can be chained.
        if (this is Success) action(data)
        return this
    }

    /**
     * 失败时执行操作
     * @param action 要执行的操作
     * @return 当前 Result，支持链式调用
     */
    inline fun onFailure(action: (Throwable) -> Unit): TGResult<T> {
        // As with onSuccess, the action runs only for Failure, and anything it throws propagates
        // to the caller.
        if (this is Failure) action(exception)
        return this
    }

    /**
     * 映射成功时的数据
     * @param transform 转换函数
     * @return 转换后的 Result
     */
    inline fun <R> map(transform: (T) -> R): TGResult<R> = when (this) {
        is Success -> runCatching { transform(data) }.toTGResult()
        is Failure -> Failure(exception)
    }

    /**
     * 映射成功时的数据，如果转换失败则返回失败状态
     * @param transform 转换函数
     * @return 转换后的 Result
     */
    inline fun <R> flatMap(transform: (T) -> TGResult<R>): TGResult<R> = when (this) {
        is Success -> try {
            // A Failure returned by the transform is passed on unchanged. Only exceptions thrown
            // by the transform are wrapped here.
            transform(data)
        } catch (e: Throwable) {
            // Catching Throwable includes Errors, so nothing thrown by the transform escapes
            // flatMap.
            Failure(e)
        }
        is Failure -> Failure(exception)
    }

    /**
     * A Failure shows only the exception message, so an exception without a message prints as
     * "TGResult.Failure(null)".
     */
    override fun toString(): String = when (this) {
        is Success -> "TGResult.Success($data)"
        is Failure -> "TGResult.Failure(${exception.message})"
    }

    companion object {
        /**
         * 创建成功状态
         * @param data 成功时的数据
         */
        fun <T> success(data: T): TGResult<T> = Success(data)

        /**
         * 创建失败状态
         * @param exception 失败时的异常
         */
        fun <T> failure(exception: Throwable): TGResult<T> = Failure(exception)

        /**
         * 创建失败状态
         * @param message 错误信息
         */
        fun <T> failure(message: String): TGResult<T> = Failure(RuntimeException(message))

        /**
         * 创建无返回值的成功状态
         */
        fun success(): Success<Unit> = Success(Unit)

        /**
         * 安全执行代码块，捕获异常
         * @param block 要执行的代码块
         */
        inline fun <T> of(block: () -> T): TGResult<T> = try {
            // Any Throwable becomes a Failure, so of { "a".toInt() } returns
            // Failure(NumberFormatException) instead of throwing.
            Success(block())
        } catch (e: Throwable) {
            Failure(e)
        }
    }
}
