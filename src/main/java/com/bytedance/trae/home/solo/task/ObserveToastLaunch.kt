package com.bytedance.trae.home.solo.task

import com.bytedance.trae.common.widget.CustomToast

import kotlinx.coroutines.flow.collectLatest

internal suspend fun TaskFragment.observeToastMessages() {
    viewModel.toastMessage.collectLatest { messageId ->
        CustomToast.showShort(requireContext(), messageId)
    }
}
