/*
 * Builds the registry from one shared HTTP client and installs it into InputContextDataComponent,
 * giving four context sources real gateways, each over its own HTTP transport. A lifecycle is
 * created first because its background scope goes to the project files transport. That same
 * lifecycle is then installed, so the next install cancels it.
 */
package com.bytedance.trae.kmp.inputcontext.data

import com.bytedance.trae.kmp.network.KmpHttpClient

object InputContextDataInstaller {
  private val ARTIFACT_SUCCESS_CODES = setOf(0L)

  fun install(httpClient: KmpHttpClient, accountId: () -> String?) {
    val lifecycle = InputContextDataLifecycle()
    InputContextDataComponent.install(
      registry = InputContextBackendRegistry(
        mapOf(
          ContextSource.PROJECT_FILES to InputContextSourceRegistration(
            backend = InputContextBackend.REAL,
            gateway = ProjectFilesGateway(
              ProjectFilesHttpTransport(
                httpClient = httpClient,
                refreshScope = lifecycle.backgroundScope,
              ),
            ),
          ),
          ContextSource.ARTIFACTS to InputContextSourceRegistration(
            backend = InputContextBackend.REAL,
            supportedRuntimes = setOf(InputContextRuntime.WORK),
            gateway = LibraryGateway(
              ArtifactsHttpTransport(
                httpClient = httpClient,
                successCodes = ARTIFACT_SUCCESS_CODES,
              ),
            ),
          ),
          ContextSource.LARK_DOCS to InputContextSourceRegistration(
            backend = InputContextBackend.REAL,
            gateway = LarkDocsGateway(LarkDocsHttpTransport(httpClient)),
          ),
          ContextSource.LARK_CONTACTS to InputContextSourceRegistration(
            backend = InputContextBackend.REAL,
            supportedRuntimes = setOf(InputContextRuntime.WORK, InputContextRuntime.CODE),
            gateway = LarkContactsGateway(LarkContactsHttpTransport(httpClient)),
          ),
        ),
      ),
      environment = InputContextRuntimeEnvironment(httpClient = httpClient, accountId = accountId),
      lifecycle = lifecycle,
    )
  }
}
