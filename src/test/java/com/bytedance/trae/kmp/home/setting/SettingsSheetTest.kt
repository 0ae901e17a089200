/*
 * Drives the account settings bottom sheet end to end: a TaskActivity is built under Robolectric,
 * the avatar is tapped, and the Compose sheet is read through its semantics tree while a local
 * backend answers the account, feedback, privacy and logout calls. setUp must register the Compose
 * resources context provider and frame Compose on this test's choreographer before any activity is
 * built, then store a fresh session and user. Interaction goes through openSettings, click and
 * await. click finds a node by its exact text, climbs to the nearest ancestor with an OnClick
 * action, runs it and idles the main looper. await polls on the main thread until its reader
 * returns non-null.
 */
package com.bytedance.trae.kmp.home.setting

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.SettingsRoutes
import com.bytedance.trae.conversation.AccountSettingsKeva
import com.bytedance.trae.home.R
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.home.privacy.PrivacyWebViewActivity
import com.bytedance.trae.home.solo.setting.AccountFragment
import com.bytedance.trae.home.solo.setting.DeleteAccountFragment
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.feedback.DefaultFeedbackDraftStore
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackDraft
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftLifecycle
import com.bytedance.trae.kmp.home.setting.feedback.platform.feedbackAccount
import com.bytedance.trae.kmp.home.setting.fragment.CmpFeedbackFragment
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType
import com.bytedance.trae.kmp.home.tasks.TaskViewMode
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import com.bytedance.trae.kmp.home.myspace.roots
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsSheetTest {
    private val backend = LocalBackend().start()
    /**
     * The nanoTime suffix gives every test its own user id, so per-account stores such as feedback
     * drafts do not carry over between tests in the same process.
     */
    private val userId = "u-${System.nanoTime()}"
    private lateinit var token: String

    @Before
    fun setUp() {
        startConsented()
        // Compose resources are loaded through this provider's context, and it has to be in place
        // before the sheet composes.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        // Compose frames then run on this test's choreographer, so idling the main looper also
        // advances recomposition.
        frameComposeOnThisTestsChoreographer()
        token = backend.issueSession().first
        TraeAuthStorage.saveJwtToken(token, null)
        TraeAuthStorage.saveUserInfo(UserInfo(userId, "Tester", "", "$userId@example.com", "", ""))
    }

    @After
    fun tearDown() {
        // The draft lifecycle is process-wide; resetting it keeps one test's account transitions
        // out of the next.
        AndroidFeedbackDraftLifecycle.resetForTest()
        backend.shutdown()
    }

    @Test
    fun theAvatarOpensTheSettingsWithTheAccountPlanCreditsAndUnreadCount() {
        backend.settings.profiles[token] = SettingsRoutes.Profile("Ada Lovelace", email = "ada@example.com")
        backend.settings.payIdentities[token] = "pro"
        // Limits 100 + 50 with usage 30.4 + 20.2 = 50.6, rounded to 51, leave 99 points, which the
        // sheet shows as "pro · Points 99".
        backend.settings.creditPacks[token] = listOf(SettingsRoutes.CreditPack(limit = 100, used = 30.4), SettingsRoutes.CreditPack(limit = 50, used = 20.2))
        backend.settings.unreadMessages[token] = 3
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        // The unread dot shows on the home screen before the sheet is opened, once the count of 3
        // has loaded.
        await("unread dot") { home.requireViewById<View>(R.id.v_unread_dot).takeIf { it.isShown } }

        val sheet = openSettings(home)

        await("account") { texts(sheet).takeIf { "Ada Lovelace" in it && "pro · Points 99" in it && "3" in it } }
        assertTrue(texts(sheet).containsAll(listOf("ada@example.com", "Feedback", "About", "Logout")))
    }

    @Test
    fun feedbackFromTheSettingsIsSentAndTheSheetReturnsToItsEntry() {
        val sheet = openSettings(Robolectric.buildActivity(TaskActivity::class.java).setup().get())
        click(sheet, "Feedback")
        // The form is reached through the fragment in the sheet's container and driven through its
        // view model's actions rather than through taps.
        val form = await("feedback form") { (sheet.childFragmentManager.findFragmentById(R.id.settings_fragment_container) as? CmpFeedbackFragment)?.activeViewModel }
        form.onAction(FeedbackAction.SelectType(FeedbackType.Bug))
        form.onAction(FeedbackAction.UpdateDescription("The list does not refresh"))
        // takeIf { it } turns false into null, so await keeps polling until submit is enabled.
        await("submit enabled") { form.state.value.submitEnabled.takeIf { it } }

        form.onAction(FeedbackAction.Submit)

        // singleOrNull stays null until exactly one report has arrived, which also shows no second
        // report was sent.
        await("report") { backend.feedbackReports.singleOrNull() }
        assertEquals("The list does not refresh", backend.feedbackReports.single().get("issue_description").asString)
        // After a successful send the sheet goes back to its entry page, recognized by its
        // "Logout" row.
        await("entry page") { texts(sheet).takeIf { "Logout" in it } }
    }

    @Test
    fun logoutEndsTheSessionAndDropsTheFeedbackDraft() {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val sheet = openSettings(home)
        // The account key comes from the registered login service, so saving here and loading
        // after logout address the same draft.
        val account = ServiceManager.get().getService(ILoginService::class.java)!!.feedbackAccount()
        DefaultFeedbackDraftStore().save(account, FeedbackDraft(description = "half written"))

        click(sheet, "Logout")
        val dialog = await("confirm") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The last button in the confirmation dialog's view tree is taken as the confirming one.
        buttons(dialog.window!!.decorView).last().performClick()

        await("signed out") { AndroidAccountKmpRuntime.sessionState().value.takeIf { it == AccountSessionState.LoggedOut } }
        // Logout leaves the stored JWT as an empty string.
        assertEquals("", TraeAuthStorage.getJwtToken())
        // Dropping the draft runs in an account transition of its own; awaiting it first keeps the
        // load below from racing the delete.
        runBlocking { AndroidFeedbackDraftLifecycle.awaitLatestTransition() }
        // An empty FeedbackDraft() is what load returns once the draft has been dropped.
        assertEquals(FeedbackDraft(), DefaultFeedbackDraftStore().load(account))
        await("sheet closed") { home.supportFragmentManager.findFragmentByTag(CmpAccountSettingsBottomSheet.TAG).takeIf { it == null } ?: Unit }
        // The activity leaves for the login screen and finishes, both checked from Robolectric's
        // record of started activities.
        await("the login screen") { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == AccountLoginActivity::class.java.name } }
        assertTrue(home.isFinishing)
    }

    @Test
    fun aboutOpensItsLinksAndTheGuideShowsItsSteps() {
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        val sheet = openSettings(home)
        click(sheet, "Add device title")
        // The guide shows its numbered steps and the IDE title; navigator.pop then returns to the
        // entry page so "About" can be tapped.
        await("guide") { texts(sheet).takeIf { "1. Guide step1" in it && "Ide title" in it } }
        sheet.navigator.pop()
        click(sheet, "About")

        click(sheet, "About terms")

        // click has already idled the looper, so the started intent can be read at once, without
        // await.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(PrivacyWebViewActivity::class.java.name, started.component?.className)
        assertEquals(PrivacyManager.TERMS_URL, started.getStringExtra(PrivacyWebViewActivity.EXTRA_URL))
    }

    @Test
    fun theAccountPageSwitchesPrivacyMode() {
        // The server starts with privacy mode "close", so the switch must first show unchecked.
        backend.settings.privacyModes[token] = "close"
        val sheet = openSettings(Robolectric.buildActivity(TaskActivity::class.java).setup().get())
        click(sheet, "Account")
        val page = await("account page") { sheet.childFragmentManager.findFragmentById(R.id.settings_fragment_container) as? AccountFragment }
        val switch = await("privacy switch") { page.view?.findViewById<SwitchCompat>(R.id.switch_privacy_mode)?.takeIf { it.isShown } }
        assertEquals(false, switch.isChecked)

        switch.performClick()

        // The tap sends "open" to the server; the test then waits for both that value and a switch
        // that is enabled and checked.
        await("privacy mode on") { backend.settings.privacyModes[token]?.takeIf { it == "open" } }
        await("switch enabled") { switch.takeIf { it.isEnabled && it.isChecked } }
    }

    @Test
    fun deleteAccountOnTheAccountPageOpensItsConfirmation() {
        val sheet = openSettings(Robolectric.buildActivity(TaskActivity::class.java).setup().get())
        click(sheet, "Account")
        val page = await("account page") { sheet.childFragmentManager.findFragmentById(R.id.settings_fragment_container) as? AccountFragment }

        page.requireView().requireViewById<View>(R.id.btn_delete_account).performClick()

        val confirmation = await("delete-account page") { sheet.childFragmentManager.findFragmentById(R.id.settings_fragment_container) as? DeleteAccountFragment }
        await("shown") { confirmation.view?.takeIf { it.isShown } }
    }

    @Test
    fun theOldViewModeSettingIsMigratedOnActivation() {
        // An account whose earlier version of the app kept the project view.
        val returning = "r-${System.nanoTime()}"
        // The old key holds the value with surrounding spaces, and the test expects it still to
        // map to TaskViewMode.Project and the key to be removed.
        AccountSettingsKeva.getKeva(returning).storeString("task_list_view_mode_v1", " project ")
        // Replaces the user saved in setUp, so the activity activates the runtime for the
        // returning account.
        TraeAuthStorage.saveUserInfo(UserInfo(returning, "Returning", "", "$returning@example.com", "", ""))

        Robolectric.buildActivity(TaskActivity::class.java).setup().get()

        await("project view") {
            AndroidAccountKmpRuntime.requireTaskDomainRepository().state.value.preferences.viewMode.takeIf { it == TaskViewMode.Project }
        }
        assertNull(AccountSettingsKeva.getKeva(returning).getString("task_list_view_mode_v1", null))
    }

    private fun openSettings(home: FragmentActivity): CmpAccountSettingsBottomSheet {
        // The avatar container opens the sheet, which is then found by its tag.
        home.requireViewById<View>(R.id.fl_avatar_container).performClick()
        val sheet = await("settings sheet") { home.supportFragmentManager.findFragmentByTag(CmpAccountSettingsBottomSheet.TAG) as? CmpAccountSettingsBottomSheet }
        // The "Logout" row shows that the entry page has composed, so callers can look up its rows
        // at once.
        await("entry page") { texts(sheet).takeIf { "Logout" in it } }
        return sheet
    }

    /** Taps the sheet's row (or link) that shows [text]. */
    private fun click(sheet: Fragment, text: String) {
        val node = await("'$text'") { nodes(sheet).firstOrNull { it.text() == text } }
        var target: SemanticsNode? = node
        // In the unmerged tree a text node often has no click action of its own, so the loop
        // climbs parents until one has OnClick; reaching the root fails the checkNotNull below.
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        checkNotNull(target) { "'$text' is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        // Idles the main looper for 50 ms so the click's navigation and recomposition run before
        // the caller checks anything.
        idle()
    }

    private fun texts(sheet: Fragment): List<String> = nodes(sheet).mapNotNull { it.text() }

    /**
     * Joins the node's Text entries into one string; nodes without text give null and drop out in
     * texts().
     */
    private fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    /**
     * Collects every Compose root under the fragment's view and flattens each unmerged semantics
     * tree; a fragment with no view gives an empty list.
     */
    private fun nodes(sheet: Fragment): List<SemanticsNode> = sheet.view?.let(::roots).orEmpty().flatMap { tree(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Pre-order walk: each node comes before its children, so parents appear earlier in the list
     * than their rows' texts.
     */
    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    /**
     * Collects Buttons in view-tree order by recursing through ViewGroups; other views contribute
     * nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs main-looper tasks due within the next 50 ms of the looper's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun <T : Any> await(what: String, read: () -> T?): T = com.bytedance.trae.awaitOnMain(what, read)
}
