package com.bytedance.android.sdk.bdticketguard

/**
 * @Description: 本次请求门票类型
 */
sealed class TicketGuardRequestType {

  /**
   * 可以执行持有与消耗
   */
  data class Provider(val type:String): TicketGuardRequestType()

  /**
   * 仅能执行消耗门票
   */
  data class Consumer(val target:String): TicketGuardRequestType()

  /**
   * 不需要关心门票
   */
  object Ignore: TicketGuardRequestType()

}
