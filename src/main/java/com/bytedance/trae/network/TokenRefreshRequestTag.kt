package com.bytedance.trae.network

/** Attached to the token exchange request itself (as its extra info) so the refresh interceptor lets it pass. */
object TokenRefreshRequestTag
