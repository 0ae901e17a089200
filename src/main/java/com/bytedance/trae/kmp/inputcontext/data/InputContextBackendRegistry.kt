/*
 * Decides, for each context source and runtime, whether its registered backend may be used, and
 * hands out that backend's gateway only when it may. availability checks three things in a fixed
 * order: a missing registration, then a hidden backend, then an unsupported runtime. gateway
 * reuses that check. invalidateCaches clears each distinct gateway once.
 */
package com.bytedance.trae.kmp.inputcontext.data

class InputContextBackendRegistry(
  private val registrations: Map<ContextSource, InputContextSourceRegistration>
) {
  fun availability(
    source: ContextSource,
    runtime: InputContextRuntime
  ): DataAvailability {
    val registration = registrations[source] ?: return DataAvailability.unavailable(
      DataUnavailableReason.NOT_INSTALLED
    )
    if (registration.backend == InputContextBackend.HIDDEN) {
      return DataAvailability.unavailable(DataUnavailableReason.HIDDEN)
    }
    if (!registration.supportedRuntimes.contains(runtime)) {
      return DataAvailability.unavailable(DataUnavailableReason.RUNTIME_UNSUPPORTED)
    }
    return DataAvailability.available()
  }

  fun gateway(
    source: ContextSource,
    runtime: InputContextRuntime
  ): InputContextGateway? {
    // Going through availability stops gateway from returning a backend that is registered but
    // hidden or doesn't support this runtime.
    if (availability(source, runtime).status != DataAvailabilityStatus.AVAILABLE) {
      return null
    }
    return registrations[source]?.gateway
  }

  suspend fun invalidateCaches() {
    registrations.values
      .mapNotNull { it.gateway }
      .distinct()
      .forEach { gateway -> gateway.invalidateCache() }
  }

  companion object {
    fun unconfigured(): InputContextBackendRegistry = InputContextBackendRegistry(emptyMap())
  }
}
