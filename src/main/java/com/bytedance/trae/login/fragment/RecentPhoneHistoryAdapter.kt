/*
 * Backs the recent-phone list. Each row shows the masked number and selects the full number when
 * tapped. Its delete button is greyed and disabled while that number is being deleted. submit
 * replaces both the list and the deleting set and rebinds every row, and rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.bytedance.trae.login.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.TextView
import com.bytedance.trae.login.R
import com.bytedance.trae.login.flow.RecentPhoneNumber

internal class RecentPhoneHistoryAdapter(
    private val context: Context,
    private val onPhoneSelected: (String) -> Unit,
    private val onPhoneDeleteClicked: (String) -> Unit,
) : BaseAdapter() {
    /**
     * Rows display maskedPhoneNumber, but both callbacks receive the full phoneNumber.
     */
    private var phoneNumbers: List<RecentPhoneNumber> = emptyList()
    private var deletingPhoneNumbers: Set<String> = emptySet()

    fun submit(
        phoneNumbers: List<RecentPhoneNumber>,
        deletingPhoneNumbers: Set<String>,
    ) {
        this.phoneNumbers = phoneNumbers
        this.deletingPhoneNumbers = deletingPhoneNumbers
        notifyDataSetChanged()
    }

    override fun getCount(): Int = phoneNumbers.size

    override fun getItem(position: Int): RecentPhoneNumber? = phoneNumbers.getOrNull(position)

    /**
     * The position is the id, so the same number can get a different id after a submit.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.trae_item_recent_phone_number, parent, false)
            .apply {
                tag = ViewHolder(
                    phoneNumber = findViewById(R.id.recent_phone_number),
                    deleteButton = findViewById(R.id.recent_phone_delete),
                )
            }
        // A recycled convertView carries its holder in tag. requireNotNull throws if the view has
        // no holder, or if the position is out of range.
        val holder = requireNotNull(itemView.tag as? ViewHolder)
        val recentPhoneNumber = requireNotNull(getItem(position))
        val deleting = recentPhoneNumber.phoneNumber in deletingPhoneNumbers

        holder.phoneNumber.text = recentPhoneNumber.maskedPhoneNumber
        itemView.contentDescription = context.getString(
            R.string.trae_mainland_login_recent_phone_select,
            recentPhoneNumber.maskedPhoneNumber,
        )
        // Listeners are reset on every bind because rows are recycled, and each lambda captures
        // this row's number.
        itemView.setOnClickListener {
            onPhoneSelected(recentPhoneNumber.phoneNumber)
        }

        holder.deleteButton.apply {
            setImageResource(R.drawable.trae_ic_recent_phone_remove)
            contentDescription = context.getString(
                R.string.trae_mainland_login_recent_phone_delete,
                recentPhoneNumber.maskedPhoneNumber,
            )
            // Disabling the button alone does not cover everything, so the click handler also
            // checks the flag.
            isEnabled = !deleting
            alpha = if (deleting) DISABLED_ALPHA else ENABLED_ALPHA
            // deleting is captured at bind time. Clicks stay ignored until submit rebinds the row
            // with a new deleting set.
            setOnClickListener {
                if (!deleting) {
                    onPhoneDeleteClicked(recentPhoneNumber.phoneNumber)
                }
            }
        }

        return itemView
    }

    private data class ViewHolder(
        val phoneNumber: TextView,
        val deleteButton: ImageButton,
    )

    private companion object {
        const val DISABLED_ALPHA = 0.4f
        const val ENABLED_ALPHA = 1f
    }
}
