package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository.Event

internal suspend fun DefaultTaskDomainRepository.activateNowSnapshot(
    previousAccount: TaskAccountKey?,
    revision: Long,
    currentGeneration: Long,
    account: TaskAccountKey,
    refresh: Boolean,
    migratedViewMode: TaskViewMode?,
) {
    // The previous account's snapshot is cleared before the new account's snapshot is read and
    // sent, so only one account's data remains stored.
    previousAccount?.let { key -> snapshotStore.clear(key) }
    events.send(
        Event.SnapshotLoaded(
            revision = revision,
            generation = currentGeneration,
            account = account,
            refresh = refresh,
            snapshot = snapshotStore.readSnapshot(account),
            migratedViewMode = migratedViewMode,
        )
    )
}
