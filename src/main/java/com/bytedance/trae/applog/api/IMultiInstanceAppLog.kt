package com.bytedance.trae.applog.api

/**
 * An analytics instance independent of the app's default one.
 */
interface IMultiInstanceAppLog
