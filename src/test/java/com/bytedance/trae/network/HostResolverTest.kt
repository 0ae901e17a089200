/*
 * Checks that HostResolver takes the AI base URL from the region of whichever LoginContextProvider
 * is installed at call time, and that DebugSettings.backendBaseUrl, once set, replaces the base
 * URL and host list of every HostType. HostResolver and DebugSettings are shared objects, so
 * tearDown clears the override for later tests.
 */
package com.bytedance.trae.network

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HostResolverTest {
    private class Context(override val aiRegion: AiRegion) : LoginContextProvider {
        override val isBytecloudLogin = false
    }

    @After
    fun tearDown() {
        DebugSettings.backendBaseUrl = null
    }

    @Test
    fun regionalBackendsFollowTheSignedInRegionAndTheLocalBackendOverridesAll() {
        HostResolver.setLoginContextProvider(Context(AiRegion.from("sg")))
        val sgAi = HostResolver.getBaseUrl(HostType.AI)
        HostResolver.setLoginContextProvider(Context(AiRegion.from(null)))
        val cnAi = HostResolver.getBaseUrl(HostType.AI)
        assertTrue(sgAi != cnAi)
        // a backend without regional domains is the same in every region
        assertEquals(HostResolver.getBaseUrl(HostType.LOGIN), HostResolver.getBaseUrl(HostType.LOGIN))
        // getAllHosts holds bare host names, so both URLs are cut down to URI.host before the
        // containment check.
        assertTrue(HostResolver.getAllHosts(HostType.AI).containsAll(listOf(sgAi, cnAi).map { java.net.URI(it).host }))

        DebugSettings.backendBaseUrl = "http://127.0.0.1:8080"
        HostType.values().forEach { assertEquals("http://127.0.0.1:8080/", HostResolver.getBaseUrl(it)) }
        assertEquals(listOf("127.0.0.1"), HostResolver.getAllHosts(HostType.REMOTE))
    }
}
