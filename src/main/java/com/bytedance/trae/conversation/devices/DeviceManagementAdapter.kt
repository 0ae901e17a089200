/*
 * Displays devices in a RecyclerView, one row each with an icon, a name, a model and an online or
 * offline status chip. Every holder inflates the same row layout and looks up its views once.
 * Binding goes by position through getItem. When a new list is submitted, the diff callback
 * matches rows by id and redraws a matched row only when the two items are not equal.
 */
package com.bytedance.trae.conversation.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.common_ui.R as CommonUiR

class DeviceManagementAdapter :
    ListAdapter<DeviceItem, DeviceManagementAdapter.DeviceViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.trae_item_device_management, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * The four views are looked up once when the holder is created, so each later bind only writes
     * values into them.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_device_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_device_name)
        private val tvModel: TextView = itemView.findViewById(R.id.tv_device_model)
        private val tvStatus: TextView = itemView.findViewById(R.id.tv_device_status)

        fun bind(item: DeviceItem) {
            ivIcon.setImageResource(item.iconResId)
            tvName.text = item.name
            tvModel.text = item.model

            // Both branches set the text, the background and the text color, because a recycled
            // holder keeps whatever the last item left. An offline item bound to a row that showed
            // an online item would otherwise keep the online chip style.
            if (item.isOnline) {
                tvStatus.text = itemView.context.getString(R.string.trae_device_status_online)
                tvStatus.setBackgroundResource(R.drawable.trae_device_bg_status_chip_online)
                tvStatus.setTextColor(itemView.context.getColor(android.R.color.white))
            } else {
                tvStatus.text = itemView.context.getString(R.string.trae_device_status_offline)
                tvStatus.setBackgroundResource(R.drawable.trae_device_bg_status_chip_offline)
                tvStatus.setTextColor(
                    itemView.context.getColor(CommonUiR.color.trae_text_text_secondary)
                )
            }
        }
    }

    companion object {
        private val DiffCallback = object : DiffUtil.ItemCallback<DeviceItem>() {
            override fun areItemsTheSame(oldItem: DeviceItem, newItem: DeviceItem): Boolean {
                // Identity is the id alone, so an item that keeps its id but changes its name is
                // updated in place rather than removed and reinserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: DeviceItem, newItem: DeviceItem): Boolean {
                // Compares with equals, so any difference that equals detects causes that row to
                // be rebound.
                return oldItem == newItem
            }
        }
    }
}
