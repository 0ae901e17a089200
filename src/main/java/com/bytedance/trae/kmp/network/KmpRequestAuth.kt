/*
 * Authorization modes that a request can be tagged with, including None.
 */
package com.bytedance.trae.kmp.network

enum class KmpRequestAuth {
    None,
    CloudIdeJwtAuthorization,
    CloudIdeToken,
    UserAuthorization
}
