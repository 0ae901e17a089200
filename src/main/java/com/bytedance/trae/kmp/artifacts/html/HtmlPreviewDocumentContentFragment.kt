package com.bytedance.trae.kmp.artifacts.html

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment

/**
 * Android navigation chrome around the shared HTML preview document.
 *
 * Hosts [HtmlPreviewDocumentScreen] inside a Compose sheet and adds Android back routing, the
 * more-menu entry and title-bar updates.
 */
internal class HtmlPreviewDocumentContentFragment : TraeComposeSheetContentFragment() {

    /** Decoded request used for the title bar and the rendered document screen. */
    private var request: HtmlPreviewDocumentRequest? = null

    /** String resource used for the default sheet title before a page title overrides it. */
    override val titleResId: Int = R.string.trae_html_preview_document_title

    /** The document sheet is always rendered as a child-level inspection surface. */
    override val navigationLevel: TraeNavigationLevel = TraeNavigationLevel.Child

    /** Shared controller used for fragment-level back handling and more-menu entry. */
    private val controller = HtmlPreviewDocumentController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is decoded once here. If it is null, no back callback is registered and the
        // view step closes the sheet.
        request = arguments?.documentDescriptor()?.toRequest()
        if (request == null) return
        // This fragment is the lifecycle owner, so the callback follows its lifecycle. With no
        // in-document history left, system back closes the sheet.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!handleBack()) {
                    (parentFragment as? HtmlPreviewDocumentBottomSheet)?.dismissSafely()
                }
            }
        })
    }

    override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no request, the surrounding sheet is closed instead of showing an empty page.
        val safeRequest = request ?: run {
            (parentFragment as? HtmlPreviewDocumentBottomSheet)?.dismissSafely()
            return
        }
        val titleBar = view.findViewById<TraeTitleBar>(com.bytedance.trae.kmp.ui.R.id.trae_cmp_title_bar)
        titleBar.setTitle(safeRequest.title)
        titleBar.setRightAction(TraeTitleBar.Action.MORE)
        titleBar.setOnRightActionClickListener {
            // The controller ignores this tap until a current URL is known.
            controller.openMoreMenu()
        }
        // The left action mirrors system back: first in-document history, then closing the sheet.
        titleBar.setOnLeftActionClickListener {
            if (!handleBack()) {
                (parentFragment as? HtmlPreviewDocumentBottomSheet)?.dismissSafely()
            }
        }
    }

    /** Lets navigation callbacks and the host fragment trigger in-document back behavior. */
    fun handleBack(): Boolean {
        return controller.handleBack()
    }

    @Composable
    override fun RenderContent() {
        // Nothing is rendered without a decoded request.
        val safeRequest = request ?: return
        HtmlPreviewDocumentScreen(
            request = safeRequest,
            controller = controller,
            onPageTitleChanged = { pageTitle ->
                view?.findViewById<TraeTitleBar?>(com.bytedance.trae.kmp.ui.R.id.trae_cmp_title_bar)
                    ?.setTitle(pageTitle)
            },
        )
    }

    companion object {

        fun newInstance(encodedRequest: String): HtmlPreviewDocumentContentFragment {
            return HtmlPreviewDocumentContentFragment().apply {
                arguments = Bundle().apply {
                    // The key must stay "request", which is the key documentDescriptor reads.
                    putString("request", encodedRequest)
                }
            }
        }
    }
}
