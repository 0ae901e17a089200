/*
 * Shared helpers for the picker-sheet tests. openPicker shows a sheet that collects picks,
 * rowTitles and row read the visible list, search sets the filter text, and awaitRows pumps the
 * main looper until a check on the row titles passes. The readers only see rows that awaitRows has
 * measured and laid out, since the RecyclerView has no children before layout.
 */
package com.bytedance.trae.conversation.inputcontext

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens the picker sheet as the app's hosts do and waits for its first rows. */
fun openPicker(
    activity: FragmentActivity,
    source: ContextSource,
    scope: InputContextPickerRequestScope,
    picked: MutableList<ContextItem>,
): InputContextPickerBottomSheet {
    // The display name is fixed to "repo", and the fragment tag is the source name.
    val sheet = InputContextPickerBottomSheet.newInstance(source, ContextRuntime.WORK, scope, projectDisplayName = "repo")
    sheet.onSelection = { picked += it }
    sheet.show(activity.supportFragmentManager, source.name)
    // The call returns only once the first listing has rows, so callers can read them at once. An
    // empty or failed listing makes it throw after 30 seconds.
    awaitRows(sheet) { it.isNotEmpty() }
    return sheet
}

/** The titles of the rows the sheet shows. */
fun rowTitles(sheet: InputContextPickerBottomSheet): List<String> {
    val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_items)!!
    // A hidden list, such as one behind the error state, reads as no rows instead of returning
    // stale children.
    if (list.visibility != View.VISIBLE) return emptyList()
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_title)!!.text.toString() }
}

fun row(sheet: InputContextPickerBottomSheet, title: String): View {
    val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_items)!!
    // first() throws if no laid-out row carries this exact title.
    return (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.item_title)!!.text.toString() == title }
}

/** Types into the sheet's search field (an empty text clears the search). */
fun search(sheet: InputContextPickerBottomSheet, text: String) {
    sheet.requireView().findViewById<EditText>(R.id.search_input)!!.setText(text)
}

/** Runs the main looper (its clock too, for the search debounce) until the rows pass the check. */
fun awaitRows(sheet: InputContextPickerBottomSheet, done: (List<String>) -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        // idleFor moves the looper's clock forward by 50 ms on each pass, which lets delayed posts
        // such as the search debounce run. The real sleep below lets background loads deliver
        // their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val list = sheet.view?.findViewById<RecyclerView>(R.id.rv_items)
        list?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list?.layout(0, 0, 1080, 1920)
        // The view stays null until the fragment has created it, so the check is skipped until
        // then.
        if (sheet.view != null && done(rowTitles(sheet))) return
        // On timeout the message names the last rows seen, or "no view".
        check(System.currentTimeMillis() < deadline) { "rows: ${if (sheet.view != null) rowTitles(sheet) else "no view"}" }
        Thread.sleep(20)
    }
}
