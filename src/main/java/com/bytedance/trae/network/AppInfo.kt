/*
 * Holds an app record deserialized by Gson, which maps the snake_case JSON keys to properties that
 * are all nullable.
 */
package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("id") val id: String?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("frontier_id") val frontierId: Long?,
    @SerializedName("status") val status: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
)
