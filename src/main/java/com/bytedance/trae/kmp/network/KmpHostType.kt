/*
 * Names the hosts a KmpHttpClient call can target through its hostType argument.
 */
package com.bytedance.trae.kmp.network

enum class KmpHostType {
    Online,
    Login,
    Ai,
    Remote,
    Imagex,
    Mssdk,
    Passport,
    Settings,
    Praise,
    Notification,
    AiSuggest,
    Marketplace,
    Website,
    Docs,
    Community,
    ConnectorAPI,
    PluginWeb,
}
