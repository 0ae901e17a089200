/*
 * Runs share mode on the activity's side: each ShareSelectState shows or hides the selection
 * toolbar, swaps the input for a ShareActionBarFragment and passes the state to the message
 * adapter. Every button of the action bar goes through shareLink, which asks the view model for a
 * link to the selected turns and tracks the action before handing the link on. With the link, the
 * code copies it, shows its QR card, opens the system chooser, or draws the long image. The image
 * path loads bitmaps, draws them with ShareImageGenerator, writes the file on IO and opens its
 * preview.
 */
package com.bytedance.trae.conversation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.chat.ChatMessageAdapter
import com.bytedance.trae.conversation.chat.share.QRCodeCardDialog
import com.bytedance.trae.conversation.chat.share.ShareActionBarFragment
import com.bytedance.trae.conversation.chat.share.ShareArtifactPreviewLoader
import com.bytedance.trae.conversation.chat.share.ShareImageBitmapDecoder
import com.bytedance.trae.conversation.chat.share.ShareImageGenerator
import com.bytedance.trae.conversation.chat.share.ShareImagePreviewActivity
import com.bytedance.trae.conversation.chat.share.ShareLinkResult
import com.bytedance.trae.conversation.chat.share.ShareSelectState
import com.bytedance.trae.conversation.chat.viewholder.UserPreviewImageKind
import com.bytedance.trae.conversation.databinding.TraeShareSelectToolbarBinding
import com.bytedance.trae.conversation.tracker.ShareActionType
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.im.model.ParsedChatMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Share mode on the conversation screen: the selection toolbar above the messages (count, select
 * all, cancel), a radio beside each message, and the action bar below them (copy link, QR code,
 * image, more).
 */
internal fun ConversationActivity.updateShareSelectUI(state: ShareSelectState) {
    // Built on the first share state and reused afterwards, so the count and visibility set below
    // always go to one toolbar.
    val toolbar = shareSelectToolbar()
    toolbar.root.visibility = if (state.isActive) View.VISIBLE else View.GONE
    toolbar.tvSelectCount.text = getString(R.string.trae_share_select_count, state.selectedCount)
    // The input and the action bar swap places: the input stays hidden for as long as share mode
    // is active.
    binding.inputFragmentContainer.visibility = if (state.isActive) View.GONE else View.VISIBLE
    // Looked up by tag, so repeated active states add the bar only once.
    val actionBar = supportFragmentManager.findFragmentByTag(ShareActionBarFragment.TAG) as? ShareActionBarFragment
    if (state.isActive && actionBar == null) {
        // The bar gets its own container with a generated id, added to the root; the same
        // container is removed again when share mode ends.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        binding.root.addView(container)
        val fragment = ShareActionBarFragment.newInstance()
        // The lambda given to shareLink runs only when the link is made, so a failed link never
        // copies, shows or shares anything.
        fragment.onCopyLinkClick = { shareLink(ShareActionType.COPY_LINK) { copyShareLink(it) } }
        fragment.onQrCodeClick = { shareLink(ShareActionType.SAVE_QR_CODE) { QRCodeCardDialog.newInstance(it.url).show(supportFragmentManager, QRCodeCardDialog.TAG) } }
        fragment.onImageClick = { shareLink(ShareActionType.SAVE_IMAGE) { shareAsImage(it) } }
        fragment.onMoreClick = { shareLink(ShareActionType.SYSTEM_SHARE) { systemShare(it) } }
        // commitNow makes the fragment findable by tag at once, which the enable step after this
        // branch relies on: the actions are enabled only while at least one turn is selected.
        supportFragmentManager.beginTransaction().add(container.id, fragment, ShareActionBarFragment.TAG).commitNow()
    } else if (!state.isActive && actionBar != null) {
        // Read before the removal, while the fragment's view is still attached to its container.
        val container = actionBar.view?.parent as? View
        supportFragmentManager.beginTransaction().remove(actionBar).commitNow()
        binding.root.removeView(container)
    }
    (supportFragmentManager.findFragmentByTag(ShareActionBarFragment.TAG) as? ShareActionBarFragment)
        ?.setActionsEnabled(state.selectedCount > 0)
    // Returns early when the message list is not in the view tree; the toolbar and action bar are
    // already updated by then.
    val list = findViewById<RecyclerView>(R.id.rv_messages) ?: return
    (list.adapter as? ChatMessageAdapter)?.updateShareSelectState(state)
    // Decorations are laid out again for the new state.
    list.invalidateItemDecorations()
}

/** The toolbar, added under the title bar the first time share mode opens. */
private fun ConversationActivity.shareSelectToolbar(): TraeShareSelectToolbarBinding {
    // A view with this id already in the root is bound again instead of inflating a second
    // toolbar; its listeners were set when it was first added.
    binding.root.findViewById<View>(R.id.stub_share_select_toolbar)?.let { return TraeShareSelectToolbarBinding.bind(it) }
    val toolbar = TraeShareSelectToolbarBinding.inflate(layoutInflater, binding.root, false)
    // Inserted directly after the title bar in the root's child order.
    binding.root.addView(toolbar.root, binding.root.indexOfChild(binding.titleBar) + 1)
    toolbar.tvCancel.setOnClickListener { viewModel.exitShareSelectMode() }
    toolbar.btnSelectAll.setOnClickListener { viewModel.toggleSelectAllShareTurns() }
    return toolbar
}

/** A long press on a message opens share mode with its turn selected. */
internal fun ConversationActivity.onShareEntry(message: ParsedChatMessage) {
    // Runs in the activity's lifecycle scope, so the entry work is cancelled with the activity.
    lifecycleScope.launch { ShareEntryAction(this@onShareEntry, message)() }
}

/** Makes (or reuses) the link of the selected turns, then hands it to [onLink]; a failure is told in a toast. */
private fun ConversationActivity.shareLink(action: ShareActionType, onLink: (ShareLinkResult) -> Unit) {
    lifecycleScope.launch {
        // Read before the link is made, so the tracked counts describe the selection at the moment
        // of the click.
        val state = viewModel.shareSelectState.value
        // On success the action is tracked and then given the link; on failure only a toast
        // appears and share mode stays open.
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

/**
 * Copies the URL as plain text labelled share_link, confirms with a toast and leaves share mode.
 */
private fun ConversationActivity.copyShareLink(link: ShareLinkResult) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("share_link", link.url))
    CustomToast.showShort(this, R.string.trae_share_link_copied)
    viewModel.exitShareSelectMode()
}

private fun ConversationActivity.systemShare(link: ShareLinkResult) {
    // Sends the URL as plain text through the system chooser with no title; share mode stays open.
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.url), null))
}

/**
 * Draws the selected turns as one long image with the link's QR code, keeps it in the cache and
 * opens its preview, where it is saved to the gallery; a card that cannot be drawn is told in a toast.
 */
private fun ConversationActivity.shareAsImage(link: ShareLinkResult) {
    lifecycleScope.launch {
        val state = viewModel.shareSelectState.value
        // Keeps the view model's message order, not the order in which turns were selected.
        val messages = viewModel.messages.value.filter { it.messageId in state.selectedMessageIds }
        val conversation = viewModel.conversation.value
        val generator = ShareImageGenerator(this@shareAsImage)
        val (userImages, commandIcons, artifactImages) = loadShareImageBitmaps(generator, messages)
        val bitmap = generator.generate(
            messages, conversation?.title, link.url, conversation?.cliType, conversation?.mode,
            userImages, commandIcons, artifactImages,
        )
        // The write runs on IO and is skipped when generate returns null; either null ends in the
        // failure toast.
        val file = bitmap?.let { withContext(Dispatchers.IO) { saveShareImage(it) } }
        // Recycled once the file exists or the write was skipped, since only the file path goes on
        // to the preview.
        bitmap?.recycle()
        if (file == null) {
            CustomToast.showShort(this@shareAsImage, R.string.trae_share_snapshot_failed)
            return@launch
        }
        ShareImagePreviewActivity.launch(
            this@shareAsImage, file.absolutePath, link.url, state.selectedCount,
            state.allTurns.count { it.isShareable }, state.isAllSelected, viewModel.shareTrackingContext(state.shareTraceId),
        )
        // Share mode ends only after the preview is launched; on failure the selection stays for
        // another try.
        viewModel.exitShareSelectMode()
    }
}

/**
 * The user messages' images by source id, at most [ShareImageBitmapDecoder.MAX_BITMAP_COUNT]: files on this
 * device decoded within the byte budgets, stored resources and addresses fetched through the image pipeline.
 */
internal suspend fun ConversationActivity.loadUserImageBitmaps(
    generator: ShareImageGenerator,
    messages: List<ParsedChatMessage>,
): Map<String, Bitmap> {
    // Only the first MAX_BITMAP_COUNT sources, in the generator's order, get a bitmap.
    val sources = generator.collectImageSourceIds(messages).take(ShareImageBitmapDecoder.MAX_BITMAP_COUNT)
    if (sources.isEmpty()) return emptyMap()
    val sizePx = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_user_image_size)
    val bitmaps = linkedMapOf<String, Bitmap>()
    // One budget shared by all local files: each decode may use the smaller of the per-bitmap cap
    // and what is left. For example, a 10 MB budget with a first bitmap of 3 MB leaves the next at
    // most min(cap, 7 MB).
    var remainingBytes = ShareImageBitmapDecoder.MAX_TOTAL_BITMAP_BYTES
    // A file id that parses to a URI with a path uses that path; otherwise the id itself is taken
    // as the path.
    sources.filter { it.first == UserPreviewImageKind.LOCAL_FILE }.forEach { (_, id) ->
        val file = File(Uri.parse(id).path ?: id)
        ShareImageBitmapDecoder.decode(file, sizePx, minOf(ShareImageBitmapDecoder.MAX_BITMAP_BYTES, remainingBytes))?.let {
            bitmaps[id] = it
            // Only decoded bitmaps count against the budget; a failed decode leaves it unchanged.
            remainingBytes -= it.allocationByteCount
        }
    }
    // URI sources are keyed by their own address; resource sources go through resolveResourceUrls,
    // and both are fetched together.
    val urls = sources.filter { it.first == UserPreviewImageKind.URI }.associate { it.second to it.second } +
        resolveResourceUrls(sources.filter { it.first == UserPreviewImageKind.RESOURCE }.map { it.second })
    // On a key present in both maps, the fetched bitmap wins, since Map plus keeps the right-hand
    // value.
    return bitmaps + ShareArtifactPreviewLoader.load(this, urls, sizePx, sizePx)
}

/** The replies' image and video-frame previews by source id, fetched at most as wide as the card. */
internal suspend fun ConversationActivity.loadArtifactPreviewBitmaps(
    generator: ShareImageGenerator,
    messages: List<ParsedChatMessage>,
): Map<String, Bitmap> {
    val sources = generator.collectArtifactPreviewSources(messages)
    if (sources.isEmpty()) return emptyMap()
    // The card width bounds both sides of each fetched preview.
    val widthPx = resources.getDimensionPixelSize(R.dimen.trae_share_long_image_card_width)
    return ShareArtifactPreviewLoader.load(this, resolveArtifactPreviewUrls(sources, this), widthPx, widthPx)
}

/** Deletes the cached share images older than a day before a new one is written. */
internal fun ConversationActivity.cleanOldShareImages() {
    // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day back from now.
    val threshold = System.currentTimeMillis() - 24L * 60 * 60 * 1000
    // A null listing deletes nothing, and only cache files with the share_image_ prefix are
    // considered.
    cacheDir.listFiles()
        ?.filter { it.name.startsWith("share_image_") && it.lastModified() < threshold }
        ?.forEach { it.delete() }
}
