/*
 * Declares the data source behind My Space. Callers observe one snapshot and drive paging, search,
 * Lark paging, authorization checks and pin changes through suspend calls that report success as a
 * Boolean.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.flow.StateFlow

interface MySpaceRepository {
    val snapshot: StateFlow<MySpaceSnapshot>

    suspend fun loadFirstPage(): Boolean

    suspend fun loadNextPage(): Boolean

    suspend fun loadLarkFirstPage(query: String? = null): Boolean

    suspend fun loadLarkNextPage(query: String? = null): Boolean

    suspend fun checkLarkAuthorization(provider: String): Boolean

    suspend fun resetAndLoadFirstPage(): Boolean

    suspend fun loadSearchFirstPage(query: String): Boolean

    suspend fun loadSearchNextPage(query: String): Boolean

    suspend fun pin(artifactId: String, target: MySpaceMutationTarget): Boolean

    suspend fun unpin(artifactId: String, target: MySpaceMutationTarget): Boolean
}
