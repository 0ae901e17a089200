/*
 * Routes navigation, preview, sharing, authorization, new-chat and result-reporting requests from
 * My Space code to a host that presents them. Each request method passes its arguments unchanged
 * to a handler lambda, and the host installs that handler through the matching setter. Before a
 * handler is set, and again after unbindHost, every handler is an empty lambda, so requests are
 * dropped silently rather than failing. The host must therefore register its handlers before it
 * expects requests to be honored. The result reporter is installed through an internal function
 * instead of a public setter.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareTarget
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceLibraryResultAction
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceResultStatus

class MySpaceHostController {
    /**
     * Every handler starts as a no-op, so a request made before the host binds is discarded rather
     * than queued or thrown.
     */
    private var openTaskHandler: (String) -> Unit = {}
    private var openPreviewHandler: (MySpaceArtifact, String) -> Unit = { _, _ -> }
    private var openImagePreviewHandler: (List<MySpaceArtifact>, Int, String) -> Unit = { _, _, _ -> }
    private var openVideoPreviewHandler: (MySpaceArtifact, String) -> Unit = { _, _ -> }
    private var openShareSheetHandler: (HtmlArtifactShareTarget) -> Unit = {}
    private var openLinkPreviewHandler: (String, String) -> Unit = { _, _ -> }
    /**
     * The host decides when, or whether, onComplete runs. The default handler never invokes it, so
     * a caller waiting on that callback hears nothing while no host is bound.
     */
    private var requestLarkAuthorizationHandler: (provider: String, onComplete: () -> Unit) -> Unit = { _, _ -> }
    private var startNewChatWithDocumentHandler: (MySpaceChatDocument) -> Unit = {}
    private var libraryResultReporter: (
        MySpaceLibraryResultAction,
        String?,
        MySpaceResultStatus,
        String?
    ) -> Unit = { _, _, _, _ -> }

    fun openTask(creatorSessionId: String) {
        openTaskHandler(creatorSessionId)
    }

    fun openPreview(artifact: MySpaceArtifact, fromPage: String) {
        openPreviewHandler(artifact, fromPage)
    }

    fun openImagePreview(
        artifacts: List<MySpaceArtifact>,
        initialIndex: Int,
        fromPage: String,
    ) {
        openImagePreviewHandler(artifacts, initialIndex, fromPage)
    }

    fun openVideoPreview(artifact: MySpaceArtifact, fromPage: String) {
        openVideoPreviewHandler(artifact, fromPage)
    }

    fun openShareSheet(target: HtmlArtifactShareTarget) {
        openShareSheetHandler(target)
    }

    fun openLinkPreview(title: String, url: String) {
        openLinkPreviewHandler(title, url)
    }

    fun requestLarkAuthorization(
        provider: String,
        onComplete: () -> Unit,
    ) {
        requestLarkAuthorizationHandler(provider, onComplete)
    }

    fun startNewChatWithDocument(document: MySpaceChatDocument) {
        startNewChatWithDocumentHandler(document)
    }

    /**
     * artifactId may be null, and errorCode defaults to null, so callers pass an error code only
     * when they have one.
     */
    fun reportLibraryHostResult(
        action: MySpaceLibraryResultAction,
        artifactId: String?,
        resultStatus: MySpaceResultStatus,
        errorCode: String? = null,
    ) {
        libraryResultReporter(action, artifactId, resultStatus, errorCode)
    }

    /**
     * Each setter overwrites the previous handler, and only one handler per action is held, so
     * binding a second host replaces the first.
     */
    fun setOpenTaskHandler(handler: (String) -> Unit) {
        openTaskHandler = handler
    }

    fun setOpenPreviewHandler(handler: (MySpaceArtifact, String) -> Unit) {
        openPreviewHandler = handler
    }

    fun setOpenImagePreviewHandler(handler: (List<MySpaceArtifact>, Int, String) -> Unit) {
        openImagePreviewHandler = handler
    }

    fun setOpenVideoPreviewHandler(handler: (MySpaceArtifact, String) -> Unit) {
        openVideoPreviewHandler = handler
    }

    fun setOpenShareSheetHandler(handler: (HtmlArtifactShareTarget) -> Unit) {
        openShareSheetHandler = handler
    }

    fun setOpenLinkPreviewHandler(handler: (String, String) -> Unit) {
        openLinkPreviewHandler = handler
    }

    fun setRequestLarkAuthorizationHandler(handler: (String, () -> Unit) -> Unit) {
        requestLarkAuthorizationHandler = handler
    }

    fun setStartNewChatWithDocumentHandler(handler: (MySpaceChatDocument) -> Unit) {
        startNewChatWithDocumentHandler = handler
    }

    /**
     * Unlike the other handlers, this one can only be bound from inside the module, so a host
     * cannot replace the reporter through the public API.
     */
    internal fun bindLibraryResultReporter(
        handler: (
            MySpaceLibraryResultAction,
            String?,
            MySpaceResultStatus,
            String?
        ) -> Unit
    ) {
        libraryResultReporter = handler
    }

    /**
     * Resets all nine handlers, including the result reporter, to no-ops so that no lambda from
     * the detached host is kept. Later calls then do nothing until handlers are set again.
     */
    fun unbindHost() {
        openTaskHandler = {}
        openPreviewHandler = { _, _ -> }
        openImagePreviewHandler = { _, _, _ -> }
        openVideoPreviewHandler = { _, _ -> }
        openShareSheetHandler = {}
        openLinkPreviewHandler = { _, _ -> }
        requestLarkAuthorizationHandler = { _, _ -> }
        startNewChatWithDocumentHandler = {}
        libraryResultReporter = { _, _, _, _ -> }
    }
}
