/*
 * Describes a download request: URL, scene, optional save directory and file name, callback thread
 * choice and listener. The builder changes one private data object through chained setters, and
 * build() returns that same instance, so setters called after build() still change it.
 */
package com.bytedance.android.anniex.base.data

import com.ss.android.socialbase.downloader.depend.IDownloadListener

interface IDownloadData {

    val url: String

    /**
     * Expected to hold one of the DownloadScene constants.
     */
    @DownloadScene
    val scene: Int

    val saveDir: String?

    val fileName: String?

    val callbackOnMainThread: Boolean

    val listener: IDownloadListener?

    class DownloadDataBuilder(url: String) {

        // Every field except url starts at its default: DEFAULT scene, null save directory, file
        // name and listener, and callbackOnMainThread false.
        private val downloadData = DownloadData(url)

        // Any Int is stored as given, because the annotation does not restrict values when the
        // code runs.
        fun scene(@DownloadScene scene: Int) = apply {
            downloadData.scene = scene
        }

        fun saveDir(saveDir: String?) = apply {
            downloadData.saveDir = saveDir
        }

        fun fileName(fileName: String?) = apply {
            downloadData.fileName = fileName
        }

        fun callbackOnMainThread(callbackOnMainThread: Boolean) = apply {
            downloadData.callbackOnMainThread = callbackOnMainThread
        }

        fun listener(listener: IDownloadListener?) = apply {
            downloadData.listener = listener
        }

        fun build(): IDownloadData = downloadData

        private data class DownloadData(
            override val url: String,
            @DownloadScene override var scene: Int = DownloadScene.DEFAULT,
            override var saveDir: String? = null,
            override var fileName: String? = null,
            override var callbackOnMainThread: Boolean = false,
            override var listener: IDownloadListener? = null,
        ) : IDownloadData

    }

    /**
     * Runtime retention keeps the annotation readable through reflection.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class DownloadScene {
        companion object {
            const val DEFAULT = 0
            const val IMAGE = 1
        }
    }
}
