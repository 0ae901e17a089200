/*
 * Each constant needs a matching entry in HostResolver's domain table, because a missing one fails
 * at lookup.
 */
package com.bytedance.trae.network

/** The backends the app talks to; HostResolver gives each one its address. */
enum class HostType {
    ONLINE,
    LOGIN,
    AI,
    REMOTE,
    NOTIFICATION,
    MARKETPLACE,
    PRAISE,
    AI_SUGGEST,
    IMAGEX,
    MSSDK,
    PASSPORT,
    SETTINGS,
    WEBSITE,
    DOCS,
    COMMUNITY,
    CONNECTOR_API,
    PLUGIN_WEB,
}
