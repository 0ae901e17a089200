/*
 * Holds the process-wide registry, environment and repository that the data layer hands out, and
 * install replaces all three together. Until install runs, repository reads from an unconfigured
 * registry and a default environment.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Process-scoped Composition Root owned by the data layer.
 */
object InputContextDataComponent {
  private var lifecycle = InputContextDataLifecycle()

  var registry: InputContextBackendRegistry = InputContextBackendRegistry.unconfigured()

  var environment = InputContextRuntimeEnvironment()

  var repository: InputContextRepository =
    DefaultInputContextRepository(registry, environment)

  fun install(
    registry: InputContextBackendRegistry,
    environment: InputContextRuntimeEnvironment = InputContextRuntimeEnvironment(),
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    clock: InputContextClock = MonotonicInputContextClock,
    cacheTtlMillis: Long = 30_000L,
    lifecycle: InputContextDataLifecycle = InputContextDataLifecycle(dispatcher),
  ) {
    // Cancels the previous lifecycle's background scope before replacing it, so work still running
    // there does not outlive the registry it was started for.
    this.lifecycle.cancel()
    this.lifecycle = lifecycle
    this.registry = registry
    this.environment = environment
    repository = DefaultInputContextRepository(
      registry = registry,
      environment = environment,
      dispatcher = dispatcher,
      clock = clock,
      cacheTtlMillis = cacheTtlMillis,
    )
  }
}
