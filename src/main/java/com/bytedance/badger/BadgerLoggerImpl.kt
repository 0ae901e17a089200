/*
 * Adapts the collect library's ILogger to BadgerLog with one call per level. Only error passes on
 * a throwable, which may be null.
 */
package com.bytedance.badger

import com.bytedance.badger.collect.impl.interfaces.ILogger

/**
 * The collect library's logger: writes through BadgerLog, so the host's logger set at init gets
 * the collect library's lines too.
 */
class BadgerLoggerImpl : ILogger {
    override fun debug(tag: String, msg: String) = BadgerLog.debug(tag, msg)

    override fun info(tag: String, msg: String) = BadgerLog.info(tag, msg)

    override fun warn(tag: String, msg: String) = BadgerLog.warn(tag, msg)

    override fun error(tag: String, msg: String, throwable: Throwable?) = BadgerLog.error(tag, msg, throwable)
}
