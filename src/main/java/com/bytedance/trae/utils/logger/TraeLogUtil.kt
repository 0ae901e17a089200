package com.bytedance.trae.utils.logger

/** The conversation module's name for the app's log. */
typealias TraeLogUtil = FLogger
