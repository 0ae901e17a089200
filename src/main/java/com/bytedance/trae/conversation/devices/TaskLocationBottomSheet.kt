/*
 * A bottom sheet of task locations: a cloud row, one row per non-remote device fetched when the
 * view is created, and an add row. DeviceFlowDeviceClickPolicy routes a device tap: select it,
 * open the connect guide, warn that it is offline, or list an IDE's projects. A selection goes to
 * the request's onDeviceSelected, and the sheet closes. The connect guide is a child fragment.
 * nestedCallbacks wraps the request's callbacks, so a connection reported to onConnectionSuccess
 * refreshes the list or returns to it.
 */
package com.bytedance.trae.conversation.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.databinding.TraeItemTaskLocationAddBinding
import com.bytedance.trae.conversation.databinding.TraeItemTaskLocationBinding
import com.bytedance.trae.conversation.devices.flow.DeviceFlowCallbacks
import com.bytedance.trae.conversation.devices.flow.DeviceFlowConnectionSuccessDestination
import com.bytedance.trae.conversation.devices.flow.DeviceFlowConnectionSuccessPolicy
import com.bytedance.trae.conversation.devices.flow.DeviceFlowDeviceClickPolicy
import com.bytedance.trae.conversation.devices.flow.DeviceFlowDeviceClickRoute
import com.bytedance.trae.conversation.devices.flow.DeviceFlowNavigator
import com.bytedance.trae.conversation.devices.flow.DeviceFlowNestedFlowCallbacks
import com.bytedance.trae.conversation.devices.flow.DeviceFlowRequest
import com.bytedance.trae.conversation.devices.flow.DeviceFlowRoute
import com.bytedance.trae.conversation.devices.flow.mobileDeviceIdsByProduct
import com.bytedance.trae.conversation.devices.flow.runConnectionSuccessWhenResumed
import com.bytedance.trae.conversation.network.IGetProjectApi
import com.bytedance.trae.conversation.network.ProjectItem
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * Where a task runs: the cloud, or one of the account's computers (the work app or the IDE, with
 * one of the IDE's open projects). A computer that is not paired yet, or a new one, leads to the
 * connect guide ([DeviceManagementSheetFragment]); once a computer connects the list comes back
 * with it. The chosen place goes to the request's [DeviceFlowCallbacks.onDeviceSelected].
 */
class TaskLocationBottomSheet : BottomSheetDialogFragment(), DeviceFlowNavigator {
    /**
     * newInstance replaces this; its callbacks receive the chosen location.
     */
    private var request = DeviceFlowRequest(DeviceFlowRoute.DeviceSelect)
    /**
     * Set when the connect guide opens. Before that, onConnectionSuccess does nothing.
     */
    private var nestedCallbacks: DeviceFlowCallbacks? = null
    /**
     * The last fetched list; openConnectGuide reads its online ids.
     */
    private var devices: List<MobileDevice> = emptyList()
    /**
     * One container serves both the device rows and an IDE's project rows.
     */
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val title = TraeTitleBar(context).apply {
            setMode(TraeTitleBar.Mode.SHEET)
            setTitle(MultilanguageR.string.trae_task_location_title)
            setRightAction(TraeTitleBar.Action.CLOSE)
            setOnRightActionClickListener { dismissAllowingStateLoss() }
        }
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        rows = list
        // The fetch starts before the view is returned, and renderDevices fills the rows once it
        // completes.
        loadDevices()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun loadDevices() {
        viewLifecycleOwner.lifecycleScope.launch {
            // REMOTE entries are dropped because the cloud already has its own fixed first row.
            devices = CliListRepository.getInstance().refreshDiscoverableDevices().devices.filter { it.type != CliType.REMOTE }
            renderDevices()
        }
    }

    private fun renderDevices() {
        val list = rows ?: return
        // Rows are rebuilt from scratch on each load, so a refresh after connecting replaces the
        // whole list.
        list.removeAllViews()
        val current = arguments?.getString(ARG_CURRENT_ID)
        // The cloud row is selected when no current id was passed, or it is empty, which matches
        // the empty id a cloud selection carries.
        addRow(list, getString(MultilanguageR.string.trae_input_cloud), null, selected = current.isNullOrEmpty()) {
            select(SelectedDeviceItem("", type = CliType.REMOTE))
        }
        // Both products on the account: each row says which one it is.
        val showProductType = mobileDeviceIdsByProduct(devices).size > 1
        devices.forEach { device ->
            addRow(list, device.name ?: device.id, device, selected = device.id == current, showProductType = showProductType) {
                onDeviceClick(device, showProductType)
            }
        }
        val add = TraeItemTaskLocationAddBinding.inflate(layoutInflater, list, false)
        // The add row always opens the guide for the work app.
        add.root.setOnClickListener { openConnectGuide(DeviceProductType.WORK) }
        list.addView(add.root)
    }

    private fun addRow(
        list: LinearLayout,
        name: String,
        device: MobileDevice?,
        selected: Boolean,
        showProductType: Boolean = false,
        onClick: () -> Unit,
    ) {
        val row = TraeItemTaskLocationBinding.inflate(layoutInflater, list, false)
        row.tvName.text = name
        row.ivRadio.setImageResource(if (selected) android.R.drawable.radiobutton_on_background else android.R.drawable.radiobutton_off_background)
        // The cloud row passes no device, so it shows no status and no product label.
        row.layoutStatus.isVisible = device != null
        row.tvStatus.setText(if (device?.isOnline == true) R.string.trae_device_status_online else R.string.trae_device_status_offline)
        // The label shows the enum name, WORK or IDE.
        row.llProductType.isVisible = showProductType && device?.productType != null
        row.tvProductType.text = device?.productType?.name
        row.root.setOnClickListener { onClick() }
        list.addView(row.root)
    }

    private fun onDeviceClick(device: MobileDevice, showProductType: Boolean) {
        // The policy takes a DeviceItem; a missing name becomes the id.
        val item = DeviceItem(device.id, device.name ?: device.id, device.type, device.isOnline, device.isPaired, device.ideVersion)
        when (val route = DeviceFlowDeviceClickPolicy.resolve(item, showProductType)) {
            DeviceFlowDeviceClickRoute.SelectDeviceDirectly -> select(SelectedDeviceItem(device.id, device.name, device.type))
            is DeviceFlowDeviceClickRoute.BindingGuide -> openConnectGuide(route.productType)
            is DeviceFlowDeviceClickRoute.OfflineActivation ->
                CustomToast.showShort(requireContext(), MultilanguageR.string.trae_conversation_device_offline)
            is DeviceFlowDeviceClickRoute.ProjectSelect ->
                if (route.pendingDevice.type == CliType.IDE) showProjects(route.pendingDevice) else select(route.pendingDevice)
        }
    }

    /** An IDE runs a task in one of its open projects: the list turns into those projects. */
    private fun showProjects(pending: SelectedDeviceItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = IGetProjectApi.listProjectsRawCall(mapOf("cli_id" to pending.id))
            // Any non-success result reads as no projects.
            val projects: List<ProjectItem> = (result as? HttpDataResult.Success)?.bizResp?.data?.projects.orEmpty()
            val list = rows ?: return@launch
            // Project rows replace the device rows in the same container, and none starts
            // selected.
            list.removeAllViews()
            projects.forEach { project ->
                addRow(list, project.name.ifBlank { project.folderPath }, null, selected = false) {
                    // Choosing a project fills the folder, project id and name, and marks the
                    // workspace as set.
                    select(pending.copy(selectedDirectory = project.folderPath, projectId = project.projectId, projectName = project.name, hasWorkspace = true))
                }
            }
            // With no projects, the pending IDE is selected without a workspace and the sheet
            // closes.
            if (projects.isEmpty()) select(pending)
        }
    }

    private fun select(device: SelectedDeviceItem) {
        // Without an onDeviceSelected callback the choice goes nowhere, but the sheet still
        // closes.
        request.callbacks.onDeviceSelected?.invoke(device)
        dismissAllowingStateLoss()
    }

    private fun openConnectGuide(productType: DeviceProductType) {
        // loadDevices serves as the route refresh and returnToDeviceSelection handles a connected
        // device, on top of the request's callbacks.
        nestedCallbacks = DeviceFlowNestedFlowCallbacks.withCurrentRouteRefresh(
            callbacks = request.callbacks,
            refreshCurrentRoute = ::loadDevices,
            onConnectedDevice = ::returnToDeviceSelection,
        )
        // The guide gets the ids of this product's devices already online in the last fetched
        // list.
        val onlineIds = devices.filter { it.isOnline && it.productType == productType }.map { it.id }
        DeviceManagementSheetFragment.newInstance(ArrayList(onlineIds)).show(childFragmentManager, GUIDE_TAG)
    }

    override fun onConnectionSuccess(device: MobileDevice) {
        // The device-aware hook runs first, then the plain one.
        nestedCallbacks?.onConnectionSuccessWithDevice?.invoke(device)
        nestedCallbacks?.onConnectionSuccess?.invoke()
    }

    /** The guide closes and the list comes back with the new computer (once this sheet is resumed, if it is not). */
    private fun returnToDeviceSelection(device: MobileDevice): Boolean {
        // Dismisses the guide if it is still attached, then fetches the list again.
        val back = {
            (childFragmentManager.findFragmentByTag(GUIDE_TAG) as? DeviceManagementSheetFragment)?.dismissAllowingStateLoss()
            loadDevices()
        }
        // isResumed decides between going back now and deferring; the policy may also leave the
        // event to the host.
        return when (DeviceFlowConnectionSuccessPolicy.destination(request.initialRoute, device, canNavigate = isResumed)) {
            is DeviceFlowConnectionSuccessDestination.ReturnToDeviceSelection -> {
                back()
                true
            }
            is DeviceFlowConnectionSuccessDestination.DeferReturnToDeviceSelection -> {
                // Uses the fragment's own lifecycleScope rather than the view's while it waits for
                // resumption.
                lifecycleScope.launch { runConnectionSuccessWhenResumed(lifecycle, 0L) { back() } }
                true
            }
            DeviceFlowConnectionSuccessDestination.NotifyHost -> false
        }
    }

    companion object {
        private const val ARG_CURRENT_ID = "current_device_id"
        private const val GUIDE_TAG = "DeviceManagementSheetFragment"

        /**
         * Only the current device id goes into the arguments, where renderDevices reads it; the
         * request is kept in a field.
         */
        fun newInstance(request: DeviceFlowRequest, currentDeviceId: String?) = TaskLocationBottomSheet().apply {
            this.request = request
            arguments = Bundle().apply { putString(ARG_CURRENT_ID, currentDeviceId) }
        }
    }
}
