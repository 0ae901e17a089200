/*
 * Looks up a fixed domain table by backend type and picks a regional domain when the login context
 * names a region that the backend has. Each getter first checks the debug base URL, which
 * short-circuits everything else. The login context provider can be set at any time and is read on
 * every call, so results follow the current login.
 */
package com.bytedance.trae.network

import java.net.URI

/**
 * Gives the address of each backend. Backends with regional domains follow the signed-in user's
 * region (from the LoginContextProvider); without a login context the default domain is used.
 * DebugSettings.backendBaseUrl, when set, points every backend at that one address.
 */
object HostResolver {
    /**
     * getValue throws for a missing key, so every HostType needs an entry here.
     */
    private val domains: Map<HostType, DomainList> = mapOf(
        HostType.ONLINE to DomainList("api.product.example"),
        HostType.LOGIN to DomainList("login.product.example"),
        HostType.AI to DomainList(
            "ai.product.example",
            mapOf(
                AiRegion.CN to "ai-cn.product.example",
                AiRegion.SG to "ai-sg.product.example",
                AiRegion.US to "ai-us.product.example",
            ),
        ),
        HostType.REMOTE to DomainList(
            "remote.product.example",
            mapOf(
                AiRegion.CN to "remote-cn.product.example",
                AiRegion.SG to "remote-sg.product.example",
                AiRegion.US to "remote-us.product.example",
            ),
        ),
        HostType.NOTIFICATION to DomainList("notification.product.example"),
        HostType.MARKETPLACE to DomainList("marketplace.product.example"),
        HostType.PRAISE to DomainList("praise.product.example"),
        HostType.AI_SUGGEST to DomainList("suggest.product.example"),
        HostType.IMAGEX to DomainList("imagex.product.example"),
        HostType.MSSDK to DomainList("mssdk.product.example"),
        HostType.PASSPORT to DomainList("passport.product.example"),
        HostType.SETTINGS to DomainList("settings.product.example"),
        HostType.WEBSITE to DomainList("www.product.example"),
        HostType.DOCS to DomainList("docs.product.example"),
        HostType.COMMUNITY to DomainList("community.product.example"),
        HostType.CONNECTOR_API to DomainList("connector.product.example"),
        HostType.PLUGIN_WEB to DomainList("plugin.product.example"),
    )

    /**
     * Volatile so that a provider set on one thread is seen by lookups on others.
     */
    @Volatile
    private var loginContextProvider: LoginContextProvider? = null

    fun setLoginContextProvider(provider: LoginContextProvider) {
        loginContextProvider = provider
    }

    /**
     * Returns false when no provider has been set.
     */
    fun isBytecloudLogin(): Boolean = loginContextProvider?.isBytecloudLogin == true

    /** Host (with port when it has one) for the current login context. */
    fun getHost(hostType: HostType): String {
        DebugSettings.backendBaseUrl?.let { return URI(it).authority }
        val domainList = domains.getValue(hostType)
        // With no provider, or a provider with no region, the default domain is used.
        val region = loginContextProvider?.aiRegion ?: return domainList.normal
        // Backends without regional entries fall back to the default; ONLINE with region SG still
        // gives api.product.example.
        return domainList.regions[region] ?: domainList.normal
    }

    /** Base URL, ending with "/", for the current login context. */
    fun getBaseUrl(hostType: HostType): String {
        DebugSettings.backendBaseUrl?.let { return if (it.endsWith("/")) it else "$it/" }
        // Outside debug mode the scheme is always https.
        return "https://${getHost(hostType)}/"
    }

    /** Every host name the backend may be reached at, whatever the region. */
    fun getAllHosts(hostType: HostType): List<String> {
        // Unlike getHost, this uses the host without its port.
        DebugSettings.backendBaseUrl?.let { return listOf(URI(it).host) }
        val domainList = domains.getValue(hostType)
        // AI yields four names: the default followed by its three regional domains; ONLINE yields
        // one.
        return (listOf(domainList.normal) + domainList.regions.values).distinct()
    }
}
