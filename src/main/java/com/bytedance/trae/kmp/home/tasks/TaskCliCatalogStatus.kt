package com.bytedance.trae.kmp.home.tasks

/**
 * Declaration order is the status progression; advance compares these ordinals.
 */
enum class TaskCliCatalogStatus {
    NotLoaded,
    Cached,
    Authoritative,
    ;

    // Moves forward only: keeps the current status unless next is a later one.
    internal fun advance(next: TaskCliCatalogStatus): TaskCliCatalogStatus =
        if (next.ordinal > ordinal) next else this
}
