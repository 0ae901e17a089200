/*
 * Shows a row of four share buttons and passes each click to a callback that the host supplies.
 * onViewCreated collects the buttons so that setActionsEnabled can switch them all at once; the
 * host should call it only after the view exists.
 */
package com.bytedance.trae.conversation.chat.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bytedance.trae.conversation.R

/**
 * 分享操作栏 Fragment
 * 显示四个操作按钮：复制链接、二维码、图片、更多
 */
class ShareActionBarFragment : Fragment() {

    companion object {
        const val TAG = "ShareActionBarFragment"

        fun newInstance(): ShareActionBarFragment {
            return ShareActionBarFragment()
        }
    }

    // 点击回调
    var onCopyLinkClick: (() -> Unit)? = null
    /**
     * The callbacks are read when a button is clicked, so they may be set after the view exists;
     * while one is null, its button does nothing.
     */
    var onQrCodeClick: (() -> Unit)? = null
    var onImageClick: (() -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null

    /**
     * Filled in onViewCreated; before that, setActionsEnabled has nothing to act on.
     */
    private val buttons = mutableListOf<View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trae_fragment_share_action_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnCopyLink = view.findViewById<View>(R.id.btn_copy_link)
        val btnQrCode = view.findViewById<View>(R.id.btn_qr_code)
        val btnImage = view.findViewById<View>(R.id.btn_image)
        val btnMore = view.findViewById<View>(R.id.btn_more)

        buttons.addAll(listOf(btnCopyLink, btnQrCode, btnImage, btnMore))

        btnCopyLink.setOnClickListener {
            onCopyLinkClick?.invoke()
        }

        btnQrCode.setOnClickListener {
            onQrCodeClick?.invoke()
        }

        btnImage.setOnClickListener {
            onImageClick?.invoke()
        }

        btnMore.setOnClickListener {
            onMoreClick?.invoke()
        }
    }

    /**
     * 设置按钮是否可点击
     */
    fun setActionsEnabled(enabled: Boolean) {
        // Disabled buttons stop receiving clicks and are dimmed to 40% opacity; enabling them
        // restores full opacity.
        buttons.forEach { 
            it.isEnabled = enabled
            // 通过透明度指示不可点击状态
            it.alpha = if (enabled) 1.0f else 0.4f
        }
    }
}
