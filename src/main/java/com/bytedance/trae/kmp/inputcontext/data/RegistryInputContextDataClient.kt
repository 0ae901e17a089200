/*
 * Gates page and thumbnail loads on the registry's availability check for the request's source and
 * runtime. Loads are forwarded to the shared repository only when that check is not UNAVAILABLE.
 * Availability is recomputed on every call, so registry changes apply from the next request.
 */
package com.bytedance.trae.kmp.inputcontext.data

class RegistryInputContextDataClient : InputContextDataClient {
    override fun availability(
        source: ContextSource,
        runtime: InputContextRuntime,
    ): DataAvailability = InputContextDataComponent.registry.availability(source, runtime)

    override suspend fun loadPage(request: ContextPageRequest): ContextLoadResult {
        val availability = availability(request.source, request.runtime)
        if (availability.status == DataAvailabilityStatus.UNAVAILABLE) {
            // A null reason is reported as NOT_INSTALLED. Any other status, including partial
            // ones, falls through to the repository.
            return ContextLoadResult.Unavailable(
                availability.reason ?: DataUnavailableReason.NOT_INSTALLED,
            )
        }
        return InputContextDataComponent.repository.loadPage(request)
    }

    override suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult {
        val availability = availability(request.source, request.runtime)
        if (availability.status == DataAvailabilityStatus.UNAVAILABLE) {
            return ContextThumbnailResult.Unavailable(
                availability.reason ?: DataUnavailableReason.NOT_INSTALLED,
            )
        }
        return InputContextDataComponent.repository.loadThumbnail(request)
    }
}
