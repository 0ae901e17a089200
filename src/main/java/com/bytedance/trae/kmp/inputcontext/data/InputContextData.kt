/*
 * Factory functions that build the default clients and codec for each input-context source. Each
 * client factory defaults to the WORK runtime unless the caller passes another. The
 * registry-backed data client can only be created from inside this module.
 */
package com.bytedance.trae.kmp.inputcontext.data

object InputContextData {
  fun createProjectFilesClient(
    runtime: InputContextRuntime = InputContextRuntime.WORK
  ): ProjectFilesClient = DefaultProjectFilesClient(runtime = runtime)

  fun createLarkDocsClient(
    runtime: InputContextRuntime = InputContextRuntime.WORK
  ): LarkDocsClient = DefaultLarkDocsClient(runtime = runtime)

  fun createLarkContactsClient(
    runtime: InputContextRuntime = InputContextRuntime.WORK
  ): LarkContactsClient = DefaultLarkContactsClient(runtime = runtime)

  fun createArtifactsClient(
    runtime: InputContextRuntime = InputContextRuntime.WORK
  ): ArtifactsClient = DefaultArtifactsClient(runtime = runtime)

  fun createProjectFilesCodec(): InputContextCodec = DefaultInputContextCodec()
  internal fun createClient(): InputContextDataClient = RegistryInputContextDataClient()

}
