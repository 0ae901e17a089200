package com.bytedance.trae.conversation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.chat.ChatMessageAdapter
import com.bytedance.trae.conversation.chat.share.QRCodeCardDialog
import com.bytedance.trae.conversation.chat.share.ShareActionBarFragment
import com.bytedance.trae.conversation.chat.share.ShareLinkResult
import com.bytedance.trae.conversation.chat.share.ShareSelectState
import com.bytedance.trae.conversation.databinding.TraeShareSelectToolbarBinding
import com.bytedance.trae.conversation.tracker.ShareActionType
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.im.model.ParsedChatMessage
import kotlinx.coroutines.launch

/**
 * Share mode on the conversation screen: the selection toolbar above the messages (count, select
 * all, cancel), a radio beside each message, and the action bar below them (copy link, QR code,
 * image, more).
 */
internal fun ConversationActivity.updateShareSelectUI(state: ShareSelectState) {
    val toolbar = shareSelectToolbar()
    toolbar.root.visibility = if (state.isActive) View.VISIBLE else View.GONE
    toolbar.tvSelectCount.text = getString(R.string.trae_share_select_count, state.selectedCount)
    binding.inputFragmentContainer.visibility = if (state.isActive) View.GONE else View.VISIBLE
    val actionBar = supportFragmentManager.findFragmentByTag(ShareActionBarFragment.TAG) as? ShareActionBarFragment
    if (state.isActive && actionBar == null) {
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        binding.root.addView(container)
        val fragment = ShareActionBarFragment.newInstance()
        fragment.onCopyLinkClick = { shareLink(ShareActionType.COPY_LINK) { copyShareLink(it) } }
        fragment.onQrCodeClick = { shareLink(ShareActionType.SAVE_QR_CODE) { QRCodeCardDialog.newInstance(it.url).show(supportFragmentManager, QRCodeCardDialog.TAG) } }
        fragment.onMoreClick = { shareLink(ShareActionType.SYSTEM_SHARE) { systemShare(it) } }
        supportFragmentManager.beginTransaction().add(container.id, fragment, ShareActionBarFragment.TAG).commitNow()
    } else if (!state.isActive && actionBar != null) {
        val container = actionBar.view?.parent as? View
        supportFragmentManager.beginTransaction().remove(actionBar).commitNow()
        binding.root.removeView(container)
    }
    (supportFragmentManager.findFragmentByTag(ShareActionBarFragment.TAG) as? ShareActionBarFragment)
        ?.setActionsEnabled(state.selectedCount > 0)
    val list = findViewById<RecyclerView>(R.id.rv_messages) ?: return
    (list.adapter as? ChatMessageAdapter)?.updateShareSelectState(state)
    list.invalidateItemDecorations()
}

/** The toolbar, added under the title bar the first time share mode opens. */
private fun ConversationActivity.shareSelectToolbar(): TraeShareSelectToolbarBinding {
    binding.root.findViewById<View>(R.id.stub_share_select_toolbar)?.let { return TraeShareSelectToolbarBinding.bind(it) }
    val toolbar = TraeShareSelectToolbarBinding.inflate(layoutInflater, binding.root, false)
    binding.root.addView(toolbar.root, binding.root.indexOfChild(binding.titleBar) + 1)
    toolbar.tvCancel.setOnClickListener { viewModel.exitShareSelectMode() }
    toolbar.btnSelectAll.setOnClickListener { viewModel.toggleSelectAllShareTurns() }
    return toolbar
}

/** A long press on a message opens share mode with its turn selected. */
internal fun ConversationActivity.onShareEntry(message: ParsedChatMessage) {
    lifecycleScope.launch { ShareEntryAction(this@onShareEntry, message)() }
}

/** Makes (or reuses) the link of the selected turns, then hands it to [onLink]; a failure is told in a toast. */
private fun ConversationActivity.shareLink(action: ShareActionType, onLink: (ShareLinkResult) -> Unit) {
    lifecycleScope.launch {
        val state = viewModel.shareSelectState.value
        viewModel.createShareLink(action)
            .onSuccess { link ->
                ShareTracker.trackShareAction(
                    action, link.shareId, state.selectedCount, state.allTurns.count { it.isShareable },
                    state.isAllSelected, state.selectedMessageCount, viewModel.shareTrackingContext(state.shareTraceId),
                )
                onLink(link)
            }
            .onFailure { CustomToast.showShort(this@shareLink, R.string.trae_share_link_failed) }
    }
}

private fun ConversationActivity.copyShareLink(link: ShareLinkResult) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("share_link", link.url))
    CustomToast.showShort(this, R.string.trae_share_link_copied)
    viewModel.exitShareSelectMode()
}

private fun ConversationActivity.systemShare(link: ShareLinkResult) {
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.url), null))
}
