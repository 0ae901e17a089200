/*
 * Init task states are singletons, each encoded as an Int (NOT_STARTED 0, SUCCESS 1, FAILED -1)
 * with a reverse lookup. FAILED implements both InitialTaskState and ResultTaskState, so a failed
 * task is both an initial state and a result.
 */
package com.bytedance.android.sdk.bdticketguard.init

//每个状态对应一个int值
interface InitTaskState {
    fun toInt(): Int

    //初始状态，包括失败
    interface InitialTaskState : InitTaskState

    //执行结果状态：成功或失败
    interface ResultTaskState : InitTaskState

    object NOT_STARTED : InitialTaskState {
        override fun toInt(): Int {
            return 0
        }

        override fun toString(): String {
            return "NOT_STARTED"
        }
    }

    object SUCCESS : ResultTaskState {
        override fun toInt(): Int {
            return 1
        }

        override fun toString(): String {
            return "SUCCESS"
        }
    }

    object FAILED : InitialTaskState, ResultTaskState {
        override fun toInt(): Int {
            return -1
        }

        override fun toString(): String {
            return "FAILED"
        }
    }

    companion object {
        val VALUES = arrayOf<InitTaskState>(NOT_STARTED, SUCCESS, FAILED)
        /**
         * Built from VALUES, so a new state must be listed there to be decodable; any other int,
         * such as 2, decodes to null.
         */
        private val intMap = VALUES.associateBy(InitTaskState::toInt)

        fun intToTaskState(ord: Int): InitTaskState? {
            return intMap[ord]
        }

        /**
         * Only ever yields SUCCESS or FAILED, never NOT_STARTED.
         */
        fun of(isSuccess: Boolean): ResultTaskState {
            return if (isSuccess) SUCCESS else FAILED
        }
    }
}
