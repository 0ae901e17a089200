/*
 * Text watcher that passes search-box edits to the picker. The clear icon is shown whenever the
 * field holds text, and changed queries go to the view model.
 */
package com.bytedance.trae.conversation.inputcontext

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import androidx.core.view.isVisible
import kotlin.jvm.internal.Ref

internal class InputContextSearchTextWatcher(
    private val searchClear: ImageView,
    private val previousQuery: Ref.ObjectRef<String>,
    private val sheet: InputContextPickerBottomSheet,
) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString().orEmpty()
        searchClear.isVisible = !s.isNullOrEmpty()
        // Skips callbacks whose text equals the last seen query, so the tracker is not invalidated
        // again. Null text counts as an empty query.
        if (query != previousQuery.element) {
            previousQuery.element = query
            sheet.referenceResultTracker?.invalidate()
            sheet.viewModel.onQueryChanged(query)
        }
    }
}
