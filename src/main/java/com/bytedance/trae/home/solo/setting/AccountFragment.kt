/*
 * Shows the account settings screen, with back navigation, a route to account deletion, a link to
 * privacy docs and a privacy-mode switch backed by IPrivacyModeApi. The switch stays hidden until
 * its remote state is fetched, then each user change sends a toggle request. The isSwitching flag
 * is shared by the fetch, the change listener and the toggle so that programmatic changes to the
 * switch are not sent back to the server.
 */
package com.bytedance.trae.home.solo.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.home.R
import com.bytedance.trae.utils.LocaleManager

import kotlinx.coroutines.launch

class AccountFragment : Fragment() {

    /**
     * True while code is setting the switch itself or a toggle request is in flight; the listener
     * and togglePrivacyMode ignore changes while it is set.
     */
    private var isSwitching = false
    private lateinit var switchPrivacyMode: SwitchCompat

    companion object {
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        switchPrivacyMode = view.findViewById(R.id.switch_privacy_mode)

        // Hide switch until we know the real state
        switchPrivacyMode.visibility = View.INVISIBLE
        // The fetch sets isChecked under isSwitching, so it does not trigger a toggle even though
        // the listener below is attached.
        fetchPrivacyModeStatus()

        switchPrivacyMode.setOnCheckedChangeListener { _, isChecked ->
            if (isSwitching) return@setOnCheckedChangeListener
            togglePrivacyMode(isChecked)
        }

        view.findViewById<View>(R.id.btn_delete_account).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    com.bytedance.trae.cn.R.anim.trae_slide_in_right,
                    com.bytedance.trae.cn.R.anim.trae_slide_out_left,
                    com.bytedance.trae.cn.R.anim.trae_slide_in_left,
                    com.bytedance.trae.cn.R.anim.trae_slide_out_right
                )
                .replace(R.id.settings_fragment_container, DeleteAccountFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }

        view.findViewById<TextView>(R.id.tv_privacy_details).setOnClickListener {
            val isOversea = AppHost.isOversea()
            // The region flag picks one of two docs hosts, and the app locale language (for
            // example "en") is passed as the _lang query value.
            val domain = if (isOversea) "docs.trae.ai" else "docs.trae.cn"
            val lang = LocaleManager.getAppLocale().language
            // If no app can handle ACTION_VIEW, the exception is swallowed and the tap does
            // nothing.
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://$domain/ide/privacy-mode?_lang=$lang"))
                )
            } catch (_: Exception) {
            }
        }
    }

    private fun fetchPrivacyModeStatus() {
        lifecycleScope.launch {
            try {
                val response = IPrivacyModeApi.query()
                // Suppress the change listener while applying the fetched state
                isSwitching = true
                // Only the exact status "open" checks the switch; any other value leaves it
                // unchecked.
                switchPrivacyMode.isChecked = (response.privacyStatus == "open")
                isSwitching = false
            } catch (_: Exception) {
                // On failure, leave the switch as it is; user can still toggle
            }
            // Snaps the thumb to its final position so the switch does not visibly animate when it
            // is shown.
            switchPrivacyMode.jumpDrawablesToCurrentState()
            switchPrivacyMode.visibility = View.VISIBLE
        }
    }

    private fun togglePrivacyMode(open: Boolean) {
        if (isSwitching) return
        isSwitching = true
        switchPrivacyMode.isEnabled = false

        lifecycleScope.launch {
            try {
                IPrivacyModeApi.toggle(open)
            } catch (_: Exception) {
                // Reverts the switch while isSwitching is still true, so the listener does not
                // send the opposite toggle.
                switchPrivacyMode.isChecked = !open
                // requireContext throws once the fragment is detached, so the toast is shown only
                // while it is still added.
                if (isAdded) {
                    Toast.makeText(
                        requireContext(),
                        R.string.trae_setting_privacy_mode_toggle_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } finally {
                // Runs on success and failure alike, so the switch is always re-enabled and
                // accepts input again.
                isSwitching = false
                switchPrivacyMode.isEnabled = true
            }
        }
    }
}
