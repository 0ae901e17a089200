/*
 * Single-method callback taking eId, what, two Long arguments and an info string.
 */
package com.bytedance.vcloud.uniplayer

interface EngineNotifyListener {
  fun notify(eId: Int, what: Int, arg1: Long, arg2: Long, info: String)
}
