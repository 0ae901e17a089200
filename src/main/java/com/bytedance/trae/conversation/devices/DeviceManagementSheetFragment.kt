/*
 * Shows a bottom sheet that guides the user to connect a computer, offers a link to copy, and
 * polls the repository every five seconds for local devices that have newly come online. The
 * caller passes the ids that are already online, and these form the baseline. On each poll the
 * fetched list is compared with the baseline; when a new device appears, its name is shown in a
 * toast, the baseline moves forward and the matching discoverable device goes to the flow
 * navigator. Polling starts in onViewCreated and stops on dismiss and in onDestroyView.
 */
package com.bytedance.trae.conversation.devices

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.conversation.databinding.FragmentDeviceManagementSheetBinding
import com.bytedance.trae.conversation.devices.flow.deviceFlowNavigator
import com.bytedance.trae.conversation.mapDiscoverableDevices
import com.bytedance.trae.multilanguage.R as MultiLanguageR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DeviceManagementSheetFragment : BottomSheetDialogFragment() {

    private val repo = CliListRepository.getInstance()

    private var _binding: FragmentDeviceManagementSheetBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has set the backing field to null.
     */
    private val binding get() = _binding!!

    /**
     * Ids treated as already online. Only ids outside this set count as newly connected, and the
     * set is replaced after each detection so the same device is not reported twice in a row.
     */
    private var initialOnlineDeviceIds: Set<String> = emptySet()

    private var pollingJob: kotlinx.coroutines.Job? = null

    var onDismissListener: (() -> Unit)? = null

    companion object {
        private const val ARG_ONLINE_DEVICE_IDS = "arg_online_device_ids"
        private const val POLL_INTERVAL_MS = 5000L

        /**
         * The ids travel in the arguments bundle, so they are still present if the fragment is
         * recreated.
         */
        fun newInstance(onlineDeviceIds: ArrayList<String>): DeviceManagementSheetFragment {
            return DeviceManagementSheetFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_ONLINE_DEVICE_IDS, onlineDeviceIds)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as com.google.android.material.bottomsheet.BottomSheetDialog
        // The sheet view can only be found once the dialog is showing, so it is configured inside
        // the show callback.
        dialog.setOnShowListener { d ->
            val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            sheet?.let { s ->
                s.setBackgroundResource(android.R.color.transparent)
                val behavior = BottomSheetBehavior.from(s)
                // Converts 512 dp to pixels, for example 1536 px at density 3.0. The same value
                // becomes the fixed layout height, so the expanded sheet never grows beyond the
                // peek height.
                val peekPx = (512 * resources.displayMetrics.density).toInt()
                behavior.peekHeight = peekPx
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed and isHideable both set, dragging the sheet down hides it
                // instead of stopping at the peek height.
                behavior.skipCollapsed = true
                behavior.isHideable = true
                val lp = s.layoutParams
                lp.height = peekPx
                s.layoutParams = lp
            }
        }
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeviceManagementSheetBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(AppHost.isOversea()){
            binding.traeUrl.text = "trae.ai"
        }else{
            binding.traeUrl.text = "trae.cn"
        }
        val idsFromArg = arguments?.getStringArrayList(ARG_ONLINE_DEVICE_IDS)
        // If the argument is missing, the baseline is empty, so every local device found online at
        // the first poll is reported as new.
        initialOnlineDeviceIds = if (idsFromArg == null) emptySet() else idsFromArg.toSet()

        binding.btnCloseSheet.setOnClickListener { dismiss() }
        binding.btnCopy.setOnClickListener {
            // When the fragment is detached there is no context, and the click does nothing.
            val ctx = context ?: return@setOnClickListener
            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val url = if(AppHost.isOversea()){
                "https://trae.ai"
            }else{
                "https://trae.cn"
            }
            cm.setPrimaryClip(ClipData.newPlainText("text", url))
            Toast
                .makeText(ctx, getString(MultiLanguageR.string.trae_copied_to_clipboard), Toast.LENGTH_SHORT)
                .show()
        }
        startPolling()
    }

    private fun startPolling() {
        // Cancelling first ensures that repeated calls never leave two loops running.
        stopPolling()
        pollingJob = lifecycleScope.launch {
            while (isActive) {
                // The wait comes before the fetch, so the first check happens five seconds after
                // the view is created.
                delay(POLL_INTERVAL_MS)
                repo.fetchClis { list ->
                    val localOnlineCli = list.filter { it.type == "local" && it.status == "online" }
                    // Null and empty ids are dropped. For example, with a baseline of {a} and a
                    // fetch returning local online devices a and b, this set is {a, b} and the
                    // diff is {b}.
                    val currentOnlineIds = localOnlineCli.map { it.id.orEmpty() }.filter { it.isNotEmpty() }.toSet()
                    val diff = currentOnlineIds - initialOnlineDeviceIds
                    if (diff.isNotEmpty()) {
                        // The name is taken from the first entry in the full list whose id is in
                        // the diff, or is empty if there is no such entry.
                        val newDeviceName = list.firstOrNull { diff.contains(it.id) }?.name.orEmpty()
                        activity?.runOnUiThread {
                            val ctx = context ?: return@runOnUiThread
                            Toast
                                .makeText(
                                    ctx,
                                    getString(MultiLanguageR.string.trae_setting_device_online, newDeviceName),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                        }
                        // The baseline is replaced rather than merged, so a device that goes
                        // offline and later returns is reported again.
                        initialOnlineDeviceIds = currentOnlineIds
                        // The flow that opened this guide takes the connected computer on.
                        mapDiscoverableDevices(list).firstOrNull { it.id in diff }?.let { device ->
                            activity?.runOnUiThread { deviceFlowNavigator()?.onConnectionSuccess(device) }
                        }
                    }
                }
            }
        }
    }

    private fun stopPolling() {
        // Safe to call more than once, which allows both onDismiss and onDestroyView to call it.
        pollingJob?.cancel()
        pollingJob = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopPolling()
        // The listener runs after polling has stopped.
        onDismissListener?.invoke()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        stopPolling()
        // Cleared so that the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

}
