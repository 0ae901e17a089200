package com.bytedance.trae.kmp.home.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bytedance.trae.common.widget.CustomConfirmDialog
import com.bytedance.trae.home.R
import com.bytedance.trae.home.solo.setting.AccountFragment
import com.bytedance.trae.kmp.home.setting.di.SettingsViewModelFactory
import com.bytedance.trae.kmp.home.setting.fragment.CmpConnectComputerGuideFragment
import com.bytedance.trae.kmp.home.setting.fragment.CmpFeedbackFragment
import com.bytedance.trae.kmp.home.setting.fragment.CmpSettingsAboutFragment
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.setting.ui.SettingsEntryContent
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsEntryViewModel
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsItemKey
import com.bytedance.trae.kmp.ui.container.TraeComposeBottomSheetFragment
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * The account settings sheet: the settings entry page, and the pages it opens (feedback, About, the
 * connect-a-computer guide, the account page) stacked above it in [R.id.settings_fragment_container].
 */
class CmpAccountSettingsBottomSheet : TraeComposeBottomSheetFragment() {
    override val fragmentContainerId: Int = R.id.settings_fragment_container

    val navigator = Navigator()

    override fun createRootFragment(): Fragment = EntryFragment()

    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0) return false
        navigator.pop()
        return true
    }

    /** Moves between the sheet's pages; leaving the entry page closes the sheet. */
    inner class Navigator {
        fun push(fragment: Fragment) {
            childFragmentManager.beginTransaction()
                .replace(fragmentContainerId, fragment)
                .addToBackStack(null)
                .commit()
        }

        fun pop() {
            if (childFragmentManager.backStackEntryCount > 0) childFragmentManager.popBackStack() else dismissSafely()
        }
    }

    /** The sheet's first page: the account, its plan and credits, unread notifications and the rows. */
    class EntryFragment : TraeComposeSheetContentFragment() {
        override val titleResId: Int = R.string.trae_setting_title
        override val composeViewId: Int = R.id.cmp_settings_entry_root

        private val sheet: CmpAccountSettingsBottomSheet?
            get() = parentFragment as? CmpAccountSettingsBottomSheet

        override fun onCloseAction() {
            sheet?.dismissSafely()
        }

        @Composable
        override fun RenderContent() {
            // Signed out there is no account to show, and the sheet closes.
            val repository = remember { AndroidAccountKmpRuntime.accountRepositoryOrNull() }
            if (repository == null) {
                sheet?.dismissSafely()
                return
            }
            val viewModel = remember(repository) {
                ViewModelProvider(this, SettingsViewModelFactory(repository)).get(SettingsEntryViewModel::class.java)
            }
            val account by viewModel.account.collectAsStateWithLifecycle()
            val unreadCount by viewModel.unreadCount.collectAsStateWithLifecycle()
            SettingsEntryContent(
                account = account,
                unreadCount = unreadCount,
                items = viewModel.items(account),
                onItemClick = ::open,
            )
        }

        private fun open(key: SettingsItemKey) {
            val navigator = sheet?.navigator ?: return
            when (key) {
                SettingsItemKey.Notification -> Unit
                SettingsItemKey.Account -> navigator.push(AccountFragment.newInstance())
                SettingsItemKey.AddDevice -> navigator.push(CmpConnectComputerGuideFragment.newInstance())
                SettingsItemKey.Feedback -> navigator.push(CmpFeedbackFragment.newInstance())
                SettingsItemKey.About -> navigator.push(CmpSettingsAboutFragment.newInstance())
                SettingsItemKey.Logout -> confirmLogout()
            }
        }

        /** Confirmed, the session ends; the login listeners take the app to its signed-out state. */
        private fun confirmLogout() {
            CustomConfirmDialog(
                requireContext(),
                CustomConfirmDialog.Config(
                    title = getString(R.string.trae_setting_logout),
                    message = getString(R.string.trae_setting_logout_confirm_message),
                    cancelText = getString(R.string.trae_setting_cancel),
                    confirmText = getString(R.string.trae_setting_logout),
                    destructive = true,
                    onConfirm = {
                        ServiceManager.get().getService(ILoginService::class.java)?.logout(false, null, "settings")
                        sheet?.dismissSafely()
                    },
                ),
            ).show()
        }
    }

    companion object {
        const val TAG = "CmpAccountSettingsBottomSheet"

        fun show(fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                CmpAccountSettingsBottomSheet().show(fragmentManager, TAG)
            }
        }
    }
}
