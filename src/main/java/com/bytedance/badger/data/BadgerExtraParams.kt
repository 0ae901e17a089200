package com.bytedance.badger.data

/**
 * Badger 扩展参数
 *
 * @param appStartTime App启动时间
 * @param accountInitTime 当前账号初始化时间
 * @param lastLoginTime 上次登录时间
 */
data class BadgerExtraParams(
    val appStartTime: Long = 0,
    val accountInitTime: Long = 0,
    val lastLoginTime: Long = 0
)
