/*
 * Shows context items from one ContextSource as picker rows, each with an icon or thumbnail, a
 * title that highlights the search query, and an optional chevron and radio. Callers push items
 * and the query through submitItems; the adapter wraps them as row models and diffs them. Each
 * ViewHolder lays itself out once for its source, then binds icon, thumbnail, title and
 * enablement. Direct-URL thumbnails load here through Fresco, and the rest are delegated to
 * onThumbnailRequested. Every bind and recycle first calls onThumbnailCancelled on the icon, so
 * the caller can drop any request tied to the row's previous contents.
 */
package com.bytedance.trae.conversation.inputcontext

import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Chooses how a row's thumbnail is shown. A null or blank value gives NONE, and LIBRARY items use
 * the string directly as a URL. LARK_CONTACTS items do the same only when larkContactAvatarUrl
 * returns non-null for it, otherwise NONE. Every other source hands the thumbnail to the external
 * loader.
 */
fun thumbnailPresentationFor(source: ContextSource, thumbnail: String?): ThumbnailPresentation = when {
    thumbnail.isNullOrBlank() -> ThumbnailPresentation.NONE
    source == ContextSource.LIBRARY -> ThumbnailPresentation.DIRECT_URL
    source == ContextSource.LARK_CONTACTS -> larkContactAvatarUrl(thumbnail)
        ?.let { ThumbnailPresentation.DIRECT_URL }
        ?: ThumbnailPresentation.NONE
    else -> ThumbnailPresentation.LOADER
}

/**
 * The source and callbacks are fixed for the adapter's lifetime and passed into each ViewHolder,
 * which relies on source to pick its layout once.
 */
class InputContextPickerAdapter(
    private val source: ContextSource,
    private val onDirectory: (ContextItem) -> Unit,
    private val onSelection: (ContextItem) -> Unit,
    private val onThumbnailRequested: (InputContextPickerRowModel, ImageView) -> Unit,
    private val onThumbnailCancelled: (ImageView) -> Unit
) : ListAdapter<InputContextPickerRowModel, InputContextPickerAdapter.ViewHolder>(DiffCallback) {

    /**
     * Holds the last query given to submitItems. It is kept outside the row models, so DiffUtil
     * cannot see query changes and rows are refreshed by payload instead.
     */
    private var query: String = ""

    init {
        setHasStableIds(true)
    }

    /**
     * The query is stored before submitList so that rows bound during the diff already highlight
     * it. Rows whose model did not change would keep the old highlight, so after the commit every
     * row gets a QueryChangedPayload when the query differs. onCommitted runs only after that
     * step.
     */
    fun submitItems(items: List<ContextItem>, query: String, onCommitted: () -> Unit = {}) {
        val queryChanged = this.query != query
        this.query = query
        submitList(items.map(InputContextPickerRowModel::from)) {
            if (queryChanged && itemCount > 0) {
                notifyItemRangeChanged(0, itemCount, QueryChangedPayload)
            }
            onCommitted()
        }
    }

    /**
     * The id is stableId's hashCode widened to Long, so it stays the same for a row across updates
     * as long as stableId does.
     */
    override fun getItemId(position: Int): Long = getItem(position).stableId.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_input_context_picker_row, parent, false),
            source,
            onDirectory,
            onSelection,
            onThumbnailRequested,
            onThumbnailCancelled
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), query)
    }

    /**
     * A payload identical to QueryChangedPayload rebinds only the title and skips icon and
     * thumbnail work. Any other payload list, including an empty one, falls back to a full bind
     * through super.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.any { it === QueryChangedPayload }) {
            holder.bindTitle(query)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Clears the holder before the view returns to the pool, which also cancels any pending
     * thumbnail.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.recycle()
        super.onViewRecycled(holder)
    }

    class ViewHolder(
        itemView: View,
        private val source: ContextSource,
        private val onDirectory: (ContextItem) -> Unit,
        private val onSelection: (ContextItem) -> Unit,
        private val onThumbnailRequested: (InputContextPickerRowModel, ImageView) -> Unit,
        private val onThumbnailCancelled: (ImageView) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.item_icon)
        private val thumbnail = itemView.findViewById<SimpleDraweeView>(R.id.item_thumbnail)
        private val iconContainer = itemView.findViewById<View>(R.id.item_icon_container)
        private val title = itemView.findViewById<TextView>(R.id.item_title)
        private val chevron = itemView.findViewById<ImageView>(R.id.item_chevron)
        private val radio = itemView.findViewById<View>(R.id.radio_indicator)
        private val divider = itemView.findViewById<View>(R.id.item_divider)
        /**
         * The row model currently shown. It is null after recycle, which makes both click
         * listeners and bindTitle do nothing.
         */
        private var bound: InputContextPickerRowModel? = null

        init {
            // Layout changes depend only on source, so they run once per holder rather than on
            // every bind; SKILLS and any other source keep the inflated layout.
            when (source) {
                ContextSource.PLUGINS -> configureCompactSourceRow()
                ContextSource.LARK_DOCS -> configureCompactSourceRow()
                ContextSource.LARK_CONTACTS -> configureContactRow()
                ContextSource.LIBRARY -> configureLibraryRow()
                ContextSource.PROJECT_FILES -> configureProjectFilesRow()
                else -> Unit
            }
            // Disabled items ignore taps. An item with children opens as a directory even when it
            // is selectable, and only a childless selectable item is selected.
            itemView.setOnClickListener {
                val item = bound?.item ?: return@setOnClickListener
                if (!item.enabled) return@setOnClickListener
                if (item.hasChildren) onDirectory(item) else if (item.selectable) onSelection(item)
            }
            // The radio only selects and never navigates, so a selectable item with children can
            // be picked here while a row tap opens it.
            radio.setOnClickListener {
                val item = bound?.item ?: return@setOnClickListener
                if (item.enabled && item.selectable) onSelection(item)
            }
        }

        /**
         * Cancels whatever the previous bind requested for this icon before anything else, because
         * a holder can be rebound without being recycled. The icon drawable is set first, so it
         * shows while a loader works and doubles as the fallback for direct thumbnails.
         */
        fun bind(model: InputContextPickerRowModel, query: String) {
            bound = model
            // Both the row and the icon are tagged with stableId; recycle clears both tags again.
            itemView.tag = model.stableId
            icon.tag = model.stableId
            onThumbnailCancelled(icon)

            val iconRes = iconFor(model.item)
            icon.setImageResource(iconRes)
            when (thumbnailPresentationFor(source, model.item.thumbnail)) {
                // Contacts get a circular image with no placeholder and no reuse of the old
                // controller. Other direct thumbnails keep the file icon as placeholder and
                // failure image. The item's raw thumbnail string is what gets parsed as the URI.
                ThumbnailPresentation.DIRECT_URL -> bindDirectThumbnail(
                    thumbnailUri = requireNotNull(model.item.thumbnail),
                    fallbackRes = iconRes,
                    roundAsCircle = source == ContextSource.LARK_CONTACTS,
                    keepPreviousImage = source != ContextSource.LARK_CONTACTS
                )
                ThumbnailPresentation.LOADER -> {
                    thumbnail.visibility = View.GONE
                    thumbnail.controller = null
                    icon.visibility = View.VISIBLE
                    onThumbnailRequested(model, icon)
                }
                ThumbnailPresentation.NONE -> {
                    thumbnail.visibility = View.GONE
                    thumbnail.controller = null
                    icon.visibility = View.VISIBLE
                }
            }
            title.text = highlightedTitle(model.item.title, query)
            // PLUGINS and LARK_CONTACTS never show a chevron. Elsewhere a childless row uses
            // INVISIBLE rather than GONE, so it still reserves the chevron's space.
            chevron.visibility = if (source == ContextSource.PLUGINS || source == ContextSource.LARK_CONTACTS) {
                View.GONE
            } else if (model.item.hasChildren) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            // The radio is enabled under the same condition its click listener checks before
            // selecting.
            radio.isEnabled = model.item.enabled && model.item.selectable
            itemView.alpha = if (model.item.enabled) ENABLED_ALPHA else DISABLED_ALPHA
        }

        /**
         * Refreshes only the highlight for the current row and does nothing if the holder is
         * unbound.
         */
        fun bindTitle(query: String) {
            val item = bound?.item ?: return
            title.text = highlightedTitle(item.title, query)
        }

        /**
         * Compact rows for PLUGINS and LARK_DOCS use a shorter height, a plugin-sized icon with no
         * start margin, and no radio, chevron or divider. bind never touches radio or divider
         * visibility, so those stay hidden, but bind sets chevron visibility again on every call.
         */
        private fun configureCompactSourceRow() {
            val resources = itemView.resources
            itemView.layoutParams.height = resources.getDimensionPixelSize(
                R.dimen.trae_input_context_plugin_row_height
            )
            radio.visibility = View.GONE
            iconContainer.layoutParams = iconContainer.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_plugin_icon_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_plugin_icon_size)
                if (this is ViewGroup.MarginLayoutParams) marginStart = 0
            }
            icon.layoutParams = icon.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_plugin_icon_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_plugin_icon_size)
            }
            chevron.visibility = View.GONE
            divider.visibility = View.GONE
        }

        /**
         * Contact rows size the container, icon and thumbnail to the same square, so the circular
         * avatar and the fallback icon occupy identical bounds.
         */
        private fun configureContactRow() {
            val resources = itemView.resources
            itemView.layoutParams.height = resources.getDimensionPixelSize(
                R.dimen.trae_input_context_picker_row_height
            )
            radio.visibility = View.GONE
            iconContainer.layoutParams = iconContainer.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
                if (this is ViewGroup.MarginLayoutParams) marginStart = 0
            }
            icon.layoutParams = icon.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
            }
            thumbnail.layoutParams = thumbnail.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_picker_row_icon_container_size)
            }
            chevron.visibility = View.GONE
            divider.visibility = View.GONE
        }

        /**
         * Library rows keep the chevron, which bind controls, but hide the radio and divider. Icon
         * and thumbnail get the same size, so a loaded preview takes the icon's place without
         * shifting the row.
         */
        private fun configureLibraryRow() {
            val resources = itemView.resources
            itemView.layoutParams.height = resources.getDimensionPixelSize(
                R.dimen.trae_input_context_library_row_height
            )
            radio.visibility = View.GONE
            iconContainer.layoutParams = iconContainer.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
                if (this is ViewGroup.MarginLayoutParams) marginStart = 0
            }
            icon.layoutParams = icon.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
            }
            thumbnail.layoutParams = thumbnail.layoutParams.apply {
                width = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
                height = resources.getDimensionPixelSize(R.dimen.trae_input_context_library_icon_size)
            }
            divider.visibility = View.GONE
        }

        /**
         * Project file rows keep the radio and chevron and restyle the divider with its own height
         * and start inset. The inset is applied only when the divider's layout params support
         * margins.
         */
        private fun configureProjectFilesRow() {
            configureLargeFileIcon()
            val resources = itemView.resources
            divider.layoutParams = divider.layoutParams.apply {
                height = resources.getDimensionPixelSize(
                    R.dimen.trae_input_context_project_files_divider_height
                )
                if (this is ViewGroup.MarginLayoutParams) {
                    marginStart = resources.getDimensionPixelSize(
                        R.dimen.trae_input_context_project_files_divider_inset_start
                    )
                }
            }
        }

        private fun configureLargeFileIcon() {
            val dimension = itemView.resources.getDimensionPixelSize(
                R.dimen.trae_input_context_picker_row_file_icon_size
            )
            icon.layoutParams = icon.layoutParams.apply {
                width = dimension
                height = dimension
            }
            thumbnail.layoutParams = thumbnail.layoutParams.apply {
                width = dimension
                height = dimension
            }
        }

        /**
         * Resets what bind may have changed so a pooled view starts blank: the icon visible and
         * empty, the Fresco controller detached, and the drawee hidden.
         */
        fun recycle() {
            onThumbnailCancelled(icon)
            bound = null
            itemView.tag = null
            icon.tag = null
            icon.setImageDrawable(null)
            icon.visibility = View.VISIBLE
            thumbnail.controller = null
            thumbnail.visibility = View.GONE
        }

        /**
         * Hides the icon and shows the drawee with center-crop scaling. With keepPreviousImage,
         * the fallback drawable becomes the placeholder and failure image, and the old controller
         * is passed for reuse. Without it, both images are cleared and a fresh controller is
         * built.
         */
        private fun bindDirectThumbnail(
            thumbnailUri: String,
            fallbackRes: Int,
            roundAsCircle: Boolean,
            keepPreviousImage: Boolean = true
        ) {
            icon.visibility = View.GONE
            thumbnail.visibility = View.VISIBLE
            val hierarchy = thumbnail.hierarchy
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
            hierarchy.roundingParams = if (roundAsCircle) RoundingParams.asCircle() else null
            if (keepPreviousImage) {
                val fallback = ContextCompat.getDrawable(itemView.context, fallbackRes)
                hierarchy.setPlaceholderImage(fallback, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.setFailureImage(fallback, ScalingUtils.ScaleType.CENTER_INSIDE)
            } else {
                hierarchy.setPlaceholderImage(null)
                hierarchy.setFailureImage(null)
            }
            thumbnail.controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(thumbnailUri))
                .setOldController(if (keepPreviousImage) thumbnail.controller else null)
                .build()
        }

        /**
         * LIBRARY and PROJECT_FILES resolve icons from path, or title when path is null, plus the
         * selection's MIME type, treating only the FOLDER kind as a directory. LARK_DOCS and
         * LARK_CONTACTS use their own helpers, and the remaining sources go by kind.
         */
        private fun iconFor(item: ContextItem): Int = when (source) {
            ContextSource.LARK_DOCS -> larkDocumentIconRes(item.contentType, item.url)
            ContextSource.LARK_CONTACTS -> larkContactFallbackIconRes(item.kind)
            ContextSource.LIBRARY, ContextSource.PROJECT_FILES -> InputContextFilePresentation.largeIconRes(
                nameOrPath = item.path ?: item.title,
                mimeType = item.selection?.mimeType,
                isDirectory = item.kind == ContextItemKind.FOLDER
            )
            else -> iconForKind(item.kind, item.path ?: item.title)
        }

        /**
         * Bolds and colors every case-insensitive, non-overlapping match of the trimmed query.
         * Example: title "foo/Foo.kt" with query " foo " gives needle foo and matches at 0..3 and
         * 4..7, then the search resumes at 7 and stops. A blank query returns the title unchanged.
         */
        private fun highlightedTitle(title: String, query: String): CharSequence {
            val needle = query.trim()
            if (needle.isEmpty()) return title
            val spannable = SpannableString(title)
            var start = title.indexOf(needle, ignoreCase = true)
            val color = ContextCompat.getColor(
                itemView.context,
                com.bytedance.trae.common_ui.R.color.trae_text_text_brand
            )
            while (start >= 0) {
                val end = start + needle.length
                spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = title.indexOf(needle, end, ignoreCase = true)
            }
            return spannable
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<InputContextPickerRowModel>() {
        /**
         * Rows match by source plus id, so the same id from another source counts as a different
         * row. Contents compare by model equality, which decides whether a row gets a full rebind.
         */
        override fun areItemsTheSame(oldItem: InputContextPickerRowModel, newItem: InputContextPickerRowModel): Boolean =
            oldItem.item.source == newItem.item.source && oldItem.item.id == newItem.item.id

        override fun areContentsTheSame(oldItem: InputContextPickerRowModel, newItem: InputContextPickerRowModel): Boolean =
            oldItem == newItem
    }

    companion object {
        private const val ENABLED_ALPHA = 1f
        private const val DISABLED_ALPHA = 0.4f

        // Payload that rebinds only the highlighted title when the query changes.
        private object QueryChangedPayload

        /**
         * Fallback icons by kind. FOLDER always gets the folder drawable because isDirectory is
         * true; symlinks, submodules, artifacts and files are resolved by name; contacts and
         * groups share a default icon.
         */
        private fun iconForKind(kind: ContextItemKind, path: String): Int = when (kind) {
            ContextItemKind.FOLDER -> InputContextFilePresentation.largeIconRes(
                nameOrPath = path,
                isDirectory = true
            )
            ContextItemKind.SYMLINK,
            ContextItemKind.SUBMODULE -> InputContextFilePresentation.largeIconRes(path)
            ContextItemKind.SKILL -> R.drawable.ic_toolcall_skill
            ContextItemKind.PLUGIN -> R.drawable.ic_input_context_plugin
            ContextItemKind.ARTIFACT -> InputContextFilePresentation.largeIconRes(path)
            ContextItemKind.DOCUMENT -> R.drawable.trae_ic_voice_history_empty_document
            ContextItemKind.CONTACT,
            ContextItemKind.GROUP -> R.drawable.ic_file_default
            ContextItemKind.FILE -> InputContextFilePresentation.largeIconRes(path)
        }
    }
}
