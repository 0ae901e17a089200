/*
 * Runs the account runtime against a local backend under Robolectric and checks the root data the
 * settings entry reads: display name, email, paid tier and credits. setUp gives each test a
 * consented start, a fresh session token from the backend, and a stored JWT plus platform user
 * info. Each test then seeds the backend's per-token settings maps, builds a runtime, activates it
 * with a platform snapshot and refreshes its repository. refreshed() needs activate to have run
 * first, because it reads the repository through accountRepositoryOrNull and fails in checkNotNull
 * when none is there.
 */
package com.bytedance.trae.kmp.home.setting

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.SettingsRoutes
import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.account.model.CommercialIdentity
import com.bytedance.trae.kmp.home.setting.account.model.CreditsBalance
import com.bytedance.trae.kmp.home.setting.account.model.DomainState
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot
import com.bytedance.trae.kmp.home.setting.scope.AccountKmpRuntime
import com.bytedance.trae.kmp.home.setting.scope.AccountRootRequestEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.settings.CmpFeatureConfigReader
import com.bytedance.trae.kmp.settings.CmpFeatureSnapshot
import com.bytedance.trae.kmp.settings.CmpPageSettings
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account runtime's root data (profile, paid tier, credits) as the settings entry reads it. */
@RunWith(RobolectricTestRunner::class)
class AccountRuntimeTest {
    /**
     * Started when the test instance is built, so every test method gets its own backend; tearDown
     * shuts it down.
     */
    private val backend = LocalBackend().start()
    private lateinit var token: String

    @Before
    fun setUp() {
        startConsented()
        // The first element of the issued pair is the token that keys every backend.settings map
        // seeded in the tests.
        token = backend.issueSession().first
        TraeAuthStorage.saveJwtToken(token, null)
        // This stored user supplies the platform name "Tester", which stays when the server has no
        // profile for the token.
        TraeAuthStorage.saveUserInfo(UserInfo("u1", "Tester", "", "u1@example.com", "", ""))
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun anActivatedAccountLoadsItsProfilePlanAndCredits() {
        // The server profile is expected to replace the snapshot's display name and email after
        // the refresh.
        backend.settings.profiles[token] = SettingsRoutes.Profile("Ada Lovelace", email = "ada@example.com")
        backend.settings.payIdentities[token] = "pro"
        // Usage is summed before rounding: 150 - round(30.4 + 20.2) = 99; an unused pack without a limit adds nothing.
        backend.settings.creditPacks[token] = listOf(
            SettingsRoutes.CreditPack(limit = 100, used = 30.4),
            SettingsRoutes.CreditPack(limit = 50, used = 20.2),
            SettingsRoutes.CreditPack(limit = 0, used = 5.0),
        )
        val runtime = runtime()
        runtime.activate(snapshot())

        val account = refreshed(runtime)

        assertEquals("Ada Lovelace", account.displayName)
        assertEquals("ada@example.com", account.emailDisplay)
        assertEquals(DomainState.Data(CommercialIdentity.Known("pro")), account.commercialIdentity)
        assertEquals(DomainState.Data(CreditsBalance(remaining = 99, infinite = false)), account.credits)
    }

    @Test
    fun anUnpaidAccountWithAnUnlimitedPackHasInfiniteCreditsAndLogoutEndsTheSession() {
        // A limit of -1 marks an unlimited pack: credits come back infinite with remaining 0, even
        // though 12 are used.
        backend.settings.creditPacks[token] = listOf(SettingsRoutes.CreditPack(limit = -1, used = 12.0))
        val runtime = runtime()
        runtime.activate(snapshot())

        val account = refreshed(runtime)

        // No profile on the server: the platform's name stays.
        assertEquals("Tester", account.displayName)
        // No pay identity is seeded for this token, and the tier is expected to read "free".
        assertEquals(DomainState.Data(CommercialIdentity.Known("free")), account.commercialIdentity)
        assertEquals(DomainState.Data(CreditsBalance(remaining = 0, infinite = true)), account.credits)
        runtime.logout()
        // Read straight after logout returns, with no waiting, so the state change must already be
        // visible.
        assertEquals(AccountSessionState.LoggedOut, runtime.sessionState.value)
    }

    /**
     * Feature values are read from the page settings, requests go through the shared Android HTTP
     * client, and the environment is domestic, non-iOS, with a fixed device id.
     */
    private fun runtime() = AccountKmpRuntime(
        featureSnapshot = CmpFeatureSnapshot.create(CmpFeatureConfigReader(CmpPageSettings::readFeatureValues)),
        httpClient = AndroidKmpHttpClientFactory.get(),
        requestEnvironment = AccountRootRequestEnvironment(isOversea = false, isIOS = false, deviceId = "d1"),
    )

    /**
     * Mirrors the stored user info ("u1", "Tester"); the tenant fields stay empty and productType
     * is 0 for a public-cloud account.
     */
    private fun snapshot() = PlatformAccountSnapshot(
        accountId = "u1",
        accountKind = AccountKind.PublicCloud,
        displayName = "Tester",
        avatarUrl = "",
        emailDisplay = "u1@example.com",
        phoneDisplay = "",
        tenantId = "",
        tenantName = "",
        productType = 0,
    )

    /**
     * runBlocking holds the test thread until the refresh ends, and withTimeout fails it after 10
     * s instead of hanging; the state is read only after the refresh has finished.
     */
    private fun refreshed(runtime: AccountKmpRuntime) = runBlocking {
        val repository = checkNotNull(runtime.accountRepositoryOrNull())
        withTimeout(10_000) { repository.refreshRootData() }
        repository.state.value
    }
}
