/*
 * Copies a picked attachment from its content URI into a temporary cache file, uploads that copy,
 * and maps the outcome to either a success carrying a remote URI or a failure marked retryable or
 * not. The route picks the upload path. Code images go through the image service, or through the
 * file service with local validation under enterprise login. Work attachments go through the file
 * service with direct upload. Each staged file is tracked by candidate id in a shared map, and
 * whichever of upload's finally block, cleanup or release runs first deletes it.
 */
package com.bytedance.trae.conversation.attachment

import android.app.Application
import android.net.Uri
import android.webkit.MimeTypeMap
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.LoginUtils
import com.bytedance.trae.conversation.fileupload.BizType
import com.bytedance.trae.conversation.fileupload.ConversationCopilotResourceUploadApi
import com.bytedance.trae.conversation.fileupload.FileUploadService
import com.bytedance.trae.conversation.imageupload.ConversationCopilotImageUploadApi
import com.bytedance.trae.conversation.imageupload.ImageUploadErrorCode
import com.bytedance.trae.conversation.imageupload.ImageUploadException
import com.bytedance.trae.conversation.imageupload.ImageUploadSdkConfig
import com.bytedance.trae.conversation.imageupload.ImageUploadService
import com.bytedance.trae.conversation.imageupload.ImageValidation
import com.bytedance.trae.conversation.imageupload.ResourceRepoManager
import com.bytedance.trae.conversation.imageupload.UploaderConfig
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * The progress callback receives the candidate id together with the progress value forwarded from
 * whichever upload service runs.
 */
internal class DefaultConversationAttachmentUploadEngine(
  private val application: Application,
  private val onProgress: (id: String, progress: Int) -> Unit = { _, _ -> },
) : AttachmentUploadEngine {

  // Candidate id to temporary copy. It is a concurrent map because entries are removed from
  // upload's finally block as well as from cleanup and release.
  private val stagingFiles = ConcurrentHashMap<String, File>()

  // 延迟初始化ImageUploadService
  private val imageUploadServiceDelegate = lazy {
    ImageUploadService(
      ImageUploadSdkConfig(
        uploaderConfig = UploaderConfig(
          appId = AppHost.getAppId(),
          imageHost = HostResolver.getHost(HostType.IMAGEX)
        ),
        uploadApi = ConversationCopilotImageUploadApi(
          baseUrlProvider = { HostResolver.getBaseUrl(HostType.AI) }
        ),
        getUid = {
          ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.getUserId() ?: ""
        }
      )
    )
  }

  private val imageUploadService: ImageUploadService by imageUploadServiceDelegate

  // Built on first use, by an enterprise image upload or by any work-attachment upload.
  private val fileUploadService: FileUploadService by lazy {
    FileUploadService(
      ConversationCopilotResourceUploadApi(
        baseUrlProvider = { HostResolver.getBaseUrl(HostType.AI) }
      )
    )
  }

  override suspend fun upload(
    candidate: AttachmentCandidate,
    route: UploadRoute,
  ): AttachmentUploadResult {
    // A missing URI or a copy that could not be made is not retryable, because a retry would hit
    // the same input.
    val localUri = candidate.localUri ?: return AttachmentUploadResult.Failed(retryable = false)
    val sourceUri = Uri.parse(localUri) ?: return AttachmentUploadResult.Failed(retryable = false)
    val stagingFile =
      uriToFile(uri = sourceUri, mimeType = candidate.mimeType)
        ?: return AttachmentUploadResult.Failed(retryable = false)
    // Registered before the upload starts so that cleanup can delete the copy while the upload is
    // still running.
    stagingFiles[candidate.id] = stagingFile
    return try {
      val source =
        when (route) {
          UploadRoute.CodeImage ->
            uploadImage(
              id = candidate.id,
              file = stagingFile,
              sourceUri = sourceUri,
              mimeType = candidate.mimeType
            )
          UploadRoute.WorkAttachment ->
            uploadRemoteResource(
              id = candidate.id,
              file = stagingFile,
              sourceUri = sourceUri,
              mimeType = candidate.mimeType
            )
        }
      // A null from the work-attachment route means the service reported failure, and that is
      // treated as retryable.
      if (source.isNullOrBlank()) {
        AttachmentUploadResult.Failed(retryable = true)
      } else {
        AttachmentUploadResult.Success(remoteUri = source)
      }
    } catch (error: Throwable) {
      // Cancellation is rethrown so that coroutine cancellation propagates instead of turning into
      // a failed result.
      if (error is CancellationException) {
        throw error
      }
      // Retryable unless the error is an ImageUploadException with a code other than
      // UPLOAD_FAILED. For example, a validation error code gives false, while an IOException
      // gives true.
      AttachmentUploadResult.Failed(
        retryable = error !is ImageUploadException || error.code == ImageUploadErrorCode.UPLOAD_FAILED
      )
    } finally {
      // remove returns null if cleanup already took the entry, so the file is deleted only once.
      stagingFiles.remove(candidate.id)?.delete()
    }
  }

  override fun cancel(id: String) = Unit

  override fun cleanup(id: String) {
    stagingFiles.remove(id)?.delete()
  }

  fun release() {
    // The keys are copied to a list first because cleanup removes entries from the map being
    // iterated.
    stagingFiles.keys.toList().forEach(::cleanup)
    if (imageUploadServiceDelegate.isInitialized()) {
      imageUploadService.close()
    }
  }

  private suspend fun uploadImage(
    id: String,
    file: File,
    sourceUri: Uri,
    mimeType: String,
  ): String {
    if (LoginUtils.isEnterpriseLogin()) {
      // Validation runs locally before any network call, and its error code, or UNKNOWN, decides
      // retryability in upload.
      val (validation, _) = ImageValidation.validateFile(file)
      if (!validation.valid) {
        throw ImageUploadException(
          validation.errorCode ?: ImageUploadErrorCode.UNKNOWN,
          validation.errorMessage ?: "Invalid file"
        )
      }
      val uploadResult =
        fileUploadService.uploadSingleFile(
          file = file,
          fileName = UUID.randomUUID().toString() + ".trae",
          bizType = BizType.Image,
          contentType = mimeType,
          uid = ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.getUserId() ?: "",
          options =
            FileUploadService.UploadOptions(
                onProgress = { progress, _, _ -> onProgress(id, progress) },
              ),
        )
      // Both a success flag and a non-blank oid are required, and either lack becomes a retryable
      // UPLOAD_FAILED.
      if (!uploadResult.success || uploadResult.oid.isBlank()) {
        throw ImageUploadException(
          ImageUploadErrorCode.UPLOAD_FAILED,
          uploadResult.error ?: "Upload failed",
        )
      }
      // Records which local URI each oid came from, keyed by the same value that is returned.
      ResourceRepoManager.put(oid = uploadResult.oid, sourceUri = sourceUri.toString())
      return uploadResult.oid
    }

    val uploadResult =
      imageUploadService.uploadImage(
        file = file,
        onProgress = { progress -> onProgress(id, progress) },
      )
    // Outside enterprise login the image service's tosUri serves as both the key and the result.
    ResourceRepoManager.put(oid = uploadResult.tosUri, sourceUri = sourceUri.toString())
    return uploadResult.tosUri
  }

  private suspend fun uploadRemoteResource(
    id: String,
    file: File,
    sourceUri: Uri,
    mimeType: String,
  ): String? {
    val uploadResult =
      fileUploadService.uploadSingleFile(
        file = file,
        fileName = UUID.randomUUID().toString() + ".trae",
        contentType = mimeType,
        uid = ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.getUserId(),
        options =
          FileUploadService.UploadOptions(
            useDirectUpload = true,
            customGenerateContentType = true,
            onProgress = { progress, _, _ -> onProgress(id, progress) },
          ),
      )
    if (!uploadResult.success || uploadResult.oid.isBlank()) {
      return null
    }
    ResourceRepoManager.put(oid = uploadResult.oid, sourceUri = sourceUri.toString())
    return "trae-res://remote_resource/${uploadResult.oid}"
  }

  private fun uriToFile(uri: Uri, mimeType: String): File? {
    var tempFile: File? = null
    return try {
      val contentResolver = application.contentResolver
      val extension =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
      tempFile = File.createTempFile("conversation_attachment_", ".$extension", application.cacheDir)
      // A null stream from the resolver makes the method return null.
      contentResolver.openInputStream(uri)?.use { input ->
        tempFile.outputStream().use { output -> input.copyTo(output) }
      } ?: return null
      tempFile
    } catch (e: Throwable) {
      // Any exception during creation or copying deletes the partial file before returning null.
      tempFile?.delete()
      null
    }
  }
}
