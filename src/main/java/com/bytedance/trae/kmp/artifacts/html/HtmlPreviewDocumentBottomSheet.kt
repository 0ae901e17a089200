/*
 * Hosts an HTML preview document in a bottom sheet that carries its request as a JSON string under
 * the "request" argument. newInstance encodes the request, plus an optional raw-path request, into
 * that argument. onCreate dismisses the sheet when the string cannot be decoded. The root content
 * fragment receives the same encoded string, and back presses are passed to that fragment.
 * toRequest rebuilds the request and restores a raw-path session for RawPath sources.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.ui.container.TraeComposeBottomSheetFragment
import kotlinx.serialization.json.Json

internal class HtmlPreviewDocumentBottomSheet : TraeComposeBottomSheetFragment() {

    override val fragmentContainerId: Int = R.id.html_preview_document_fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument and malformed JSON both decode to null, so the sheet closes instead
        // of showing nothing.
        if (arguments?.documentDescriptor() == null) {
            dismissSafely()
        }
    }

    override fun createRootFragment(): Fragment {
        return HtmlPreviewDocumentContentFragment.newInstance(arguments?.getString(ARG_REQUEST).orEmpty())
    }

    override fun onBackPressed(): Boolean {
        // Yields false when the container holds no content fragment or the document has no page to
        // go back to.
        val contentFragment = childFragmentManager.findFragmentById(fragmentContainerId) as? HtmlPreviewDocumentContentFragment
        return contentFragment?.handleBack() == true
    }

    companion object {

        const val TAG = "HtmlPreviewDocumentBottomSheet"

        const val ARG_REQUEST = "request"

        /**
         * With explicitNulls off, a null rawPathRequest is left out when encoding and read back as
         * null when absent.
         */
        internal val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

        fun newInstance(
            request: HtmlPreviewDocumentRequest,
            rawPathRequest: RawHtmlPathOpenRequest? = null,
        ): HtmlPreviewDocumentBottomSheet {
            return HtmlPreviewDocumentBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(
                        ARG_REQUEST,
                        json.encodeToString(
                            AndroidHtmlPreviewDocumentDescriptor.serializer(),
                            AndroidHtmlPreviewDocumentDescriptor(
                                url = request.url,
                                title = request.title,
                                source = request.source.name,
                                rawPathRequest = rawPathRequest,
                            ),
                        ),
                    )
                }
            }
        }

    }
}

internal fun Bundle.documentDescriptor(): AndroidHtmlPreviewDocumentDescriptor? {
    // This literal must match ARG_REQUEST.
    val encoded = getString("request") ?: return null
    return runCatching {
        HtmlPreviewDocumentBottomSheet.json.decodeFromString(
            AndroidHtmlPreviewDocumentDescriptor.serializer(),
            encoded,
        )
    }.getOrNull()
}

internal fun AndroidHtmlPreviewDocumentDescriptor.toRequest(): HtmlPreviewDocumentRequest? {
    // An unknown source name makes the whole request null.
    val documentSource = runCatching { HtmlPreviewDocumentSource.valueOf(source) }.getOrNull()
        ?: return null
    val documentHandler = when (documentSource) {
        HtmlPreviewDocumentSource.RawPath -> {
            // A RawPath descriptor without its raw request cannot be rebuilt, so it yields null.
            val raw = rawPathRequest ?: return null
            AndroidRawHtmlPathRepositoryProvider.restoreSession(raw).documentHandler(url)
        }
        else -> null
    }
    return HtmlPreviewDocumentRequest(
        url = url,
        title = title,
        source = documentSource,
        schemeConfig = documentHandler?.schemeConfig,
        rawPathDocumentHandler = documentHandler,
    )
}
