/*
 * Fetches the account's profile, commercial identity and credits through KmpHttpClient, choosing
 * endpoint, HTTP verb and request options from the AccountRootRequestContext given at
 * construction. Each load turns a transport error, a missing body, a server error marker or a
 * missing payload into Result.failure, and otherwise maps the DTO into a model, trimming strings
 * with normalized. Profile loading dispatches on account kind, while commercial identity and
 * credits are served only for PublicCloud, and credits are also refused when isOversea is true.
 * The class holds no mutable state, so the three loads are independent and can run in any order.
 */
package com.bytedance.trae.kmp.home.setting.account.data

import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountProfileSnapshot
import com.bytedance.trae.kmp.home.setting.account.model.CommercialIdentity
import com.bytedance.trae.kmp.home.setting.account.model.CreditsBalance
import com.bytedance.trae.kmp.home.setting.data.model.ByteCloudUserInfoResponseDto
import com.bytedance.trae.kmp.home.setting.data.model.CreditsUsageResponseDto
import com.bytedance.trae.kmp.home.setting.data.model.EnterpriseUserInfoResponseDto
import com.bytedance.trae.kmp.home.setting.data.model.PayStatusRequestDto
import com.bytedance.trae.kmp.home.setting.data.model.PayStatusResponseDto
import com.bytedance.trae.kmp.home.setting.data.model.PublicUserInfoResponseDto
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DefaultAccountRootDataLoader(
    private val httpClient: KmpHttpClient,
    private val context: AccountRootRequestContext
) : AccountRootDataLoader {
    /**
     * The when has no else, so it must cover every AccountKind to compile, and adding a kind
     * forces a new branch here.
     */
    override suspend fun loadProfile(): Result<AccountProfileSnapshot> {
        return when (context.accountKind) {
            AccountKind.PublicCloud -> loadPublicProfile()
            AccountKind.ByteCloud -> loadByteCloudProfile()
            AccountKind.Enterprise -> loadEnterpriseProfile()
        }
    }

    /**
     * POSTs an empty JSON object to the shared user-info path on the Login host and maps screen
     * name, avatar and the non-plain-text email and mobile fields.
     */
    private suspend fun loadPublicProfile(): Result<AccountProfileSnapshot> {
        val response = httpClient.postResult(
            hostType = KmpHostType.Login,
            path = USER_INFO_PATH,
            body = EMPTY_JSON_BODY,
            options = USER_INFO_OPTIONS,
            deserializer = PublicUserInfoResponseDto.serializer()
        )
        // Checks run in a fixed order: transport error, then null body, then metadata error, then
        // null result. The user is read only after all four pass.
        response.error?.let { return Result.failure(it) }
        val data = response.data ?: return Result.failure(IllegalStateException("Missing user info response"))
        if (data.responseMetadata?.error != null) {
            return Result.failure(IllegalStateException("User info request failed"))
        }
        val user = data.result ?: return Result.failure(IllegalStateException("Missing user info"))
        return Result.success(
            AccountProfileSnapshot(
                displayName = user.screenName.normalized(),
                avatarUrl = user.avatarUrl.normalized(),
                emailDisplay = user.nonPlainTextEmail.normalized(),
                phoneDisplay = user.nonPlainTextMobile.normalized()
            )
        )
    }

    /**
     * Uses GET on the Online host with its own options, and sets no phone, so phoneDisplay keeps
     * AccountProfileSnapshot's default.
     */
    private suspend fun loadByteCloudProfile(): Result<AccountProfileSnapshot> {
        val response = httpClient.getResult(
            hostType = KmpHostType.Online,
            path = BYTECLOUD_USER_INFO_PATH,
            options = BYTECLOUD_USER_INFO_OPTIONS,
            deserializer = ByteCloudUserInfoResponseDto.serializer()
        )
        response.error?.let { return Result.failure(it) }
        val data = response.data ?: return Result.failure(IllegalStateException("Missing ByteCloud user info response"))
        if (data.responseMetadata?.error != null) {
            return Result.failure(IllegalStateException("ByteCloud user info request failed"))
        }
        val user = data.result ?: return Result.failure(IllegalStateException("Missing ByteCloud user info"))
        return Result.success(
            AccountProfileSnapshot(
                displayName = user.username.normalized(),
                avatarUrl = user.avatarUrl.normalized(),
                emailDisplay = user.email.normalized()
            )
        )
    }

    /**
     * Uses the same path and empty body as the public profile but different options and DTO, and
     * that DTO signals success with a numeric code instead of responseMetadata.
     */
    private suspend fun loadEnterpriseProfile(): Result<AccountProfileSnapshot> {
        val response = httpClient.postResult(
            hostType = KmpHostType.Login,
            path = USER_INFO_PATH,
            body = EMPTY_JSON_BODY,
            options = ENTERPRISE_USER_INFO_OPTIONS,
            deserializer = EnterpriseUserInfoResponseDto.serializer()
        )
        response.error?.let { return Result.failure(it) }
        val data = response.data ?: return Result.failure(IllegalStateException("Missing enterprise user info response"))
        // Any code other than 0 fails, with the code appended to the message.
        if (data.code != SUCCESS_CODE) {
            return Result.failure(IllegalStateException("Enterprise user info request failed: ${data.code}"))
        }
        val user = data.data ?: return Result.failure(IllegalStateException("Missing enterprise user info"))
        // Missing or blank strings become "", and a missing tenant gives productType 0.
        return Result.success(
            AccountProfileSnapshot(
                displayName = user.userInfo?.name.normalized(),
                avatarUrl = user.userInfo?.avatar.normalized(),
                emailDisplay = user.userInfo?.email.normalized(),
                tenantName = user.tenantInfoBase?.tenantName.normalized(),
                productType = user.tenantInfoBase?.productType ?: 0
            )
        )
    }

    override suspend fun loadCommercialIdentity(): Result<CommercialIdentity> {
        // ByteCloud and Enterprise accounts fail at once, without sending any request.
        if (context.accountKind != AccountKind.PublicCloud) {
            return Result.failure(IllegalStateException("Commercial identity is unavailable"))
        }
        // When isOversea is false, this POSTs a PayStatusRequestDto built from "iOS" or "Android"
        // and the device id. Otherwise it GETs a different path with no body, and both branches
        // share the options and response DTO.
        val response = if (!context.isOversea) {
            httpClient.postResult(
                hostType = KmpHostType.Login,
                path = PAY_STATUS_MAINLAND_PATH,
                body = Json.encodeToString(
                    PayStatusRequestDto.serializer(),
                    PayStatusRequestDto(
                        if (context.isIOS) "iOS" else "Android",
                        context.deviceId
                    )
                ),
                options = PAY_STATUS_OPTIONS,
                deserializer = PayStatusResponseDto.serializer()
            )
        } else {
            httpClient.getResult(
                hostType = KmpHostType.Login,
                path = PAY_STATUS_OVERSEA_PATH,
                options = PAY_STATUS_OPTIONS,
                deserializer = PayStatusResponseDto.serializer()
            )
        }
        response.error?.let { return Result.failure(it) }
        // No server code is checked here. A null body, a null field or a whitespace-only value all
        // count as missing, and any other value is trimmed, so "  pro " yields Known("pro").
        val tierId = response.data
            ?.effectiveUserPayIdentityStr
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return Result.failure(IllegalStateException("Missing commercial identity"))
        return Result.success(CommercialIdentity.Known(tierId))
    }

    /**
     * Sums limits and usage over the entitlement packs and returns the rounded remainder, or an
     * infinite balance.
     */
    override suspend fun loadCredits(): Result<CreditsBalance> {
        // Only public cloud accounts with isOversea false have credits, and every other
        // combination fails before any request.
        if (context.accountKind != AccountKind.PublicCloud || context.isOversea) {
            return Result.failure(IllegalStateException("Credits are unavailable"))
        }
        val response = httpClient.postResult(
            hostType = KmpHostType.Login,
            path = CREDITS_USAGE_PATH,
            body = buildJsonObject {
                put("require_usage", true)
            }.toString(),
            options = CREDITS_OPTIONS,
            deserializer = CreditsUsageResponseDto.serializer()
        )
        response.error?.let { return Result.failure(it) }
        val data = response.data ?: return Result.failure(IllegalStateException("Missing credits response"))
        // A missing code is accepted; only a present non-zero code is a failure
        if (data.effectiveCode != null && data.effectiveCode != SUCCESS_CODE) {
            return Result.failure(IllegalStateException("Credits request failed: ${data.effectiveCode}"))
        }
        val packs = data.effectiveEntitlementPacks ?: return Result.failure(IllegalStateException("Missing entitlement packs"))
        // A single pack with creditsLimit -1 makes the whole balance infinite with remaining 0,
        // whatever the other packs hold. This check must come before the loop, because the loop
        // skips -1 as non-positive.
        if (packs.any { it.entitlementBaseInfo?.quota?.creditsLimit == INFINITE_LIMIT }) {
            return Result.success(CreditsBalance(remaining = 0L, infinite = true))
        }
        // Limits are summed as Long and usage as Double, and usage is rounded only once at the
        // end, so fractions from several packs add up before rounding.
        var limit = 0L
        var usage = 0.0
        for (pack in packs) {
            val packLimit = pack.entitlementBaseInfo?.quota?.creditsLimit ?: 0L
            // Packs with a missing, zero or negative limit are ignored entirely, their usage
            // included.
            if (packLimit <= 0) continue
            // This runs before adding. Because limit is non-negative and packLimit positive here,
            // the test is true exactly when the sum would pass Long.MAX_VALUE.
            if (Long.MAX_VALUE - limit < packLimit) {
                return Result.failure(IllegalStateException("Credits limit overflow"))
            }
            val packUsage = pack.usage?.creditsAmount ?: 0.0
            // NaN, infinite or negative usage in any counted pack fails the whole result instead
            // of skipping that pack.
            if (!abs(packUsage).isFinite() || packUsage < 0.0) {
                return Result.failure(IllegalStateException("Invalid credits usage"))
            }
            limit += packLimit
            usage += packUsage
        }
        // For example, limits 100 and 50 with usages 30.4 and 20.3 give limit 150 and usage 50.7,
        // which rounds to 51, leaving 99. Usage above the limit is clamped to 0.
        val remaining = (limit - usage.roundToLong()).coerceAtLeast(0L)
        return Result.success(CreditsBalance(remaining = remaining, infinite = false))
    }

    private companion object {
        /**
         * This success code is shared by the enterprise profile check and the credits check.
         */
        const val SUCCESS_CODE = 0L
        const val INFINITE_LIMIT = -1L
        const val EMPTY_JSON_BODY = "{}"
        const val USER_INFO_PATH = "/cloudide/api/v3/trae/GetUserInfo"
        const val BYTECLOUD_USER_INFO_PATH = "/cloudide/api/v3/trae/GetBytecloudUserInfo"
        const val PAY_STATUS_MAINLAND_PATH = "/trae/api/v2/pay/ide_user_pay_status"
        const val PAY_STATUS_OVERSEA_PATH = "/trae/api/v1/pay/ide_user_pay_status"
        const val CREDITS_USAGE_PATH = "/trae/api/v2/pay/ide_user_ent_usage"
        val USER_INFO_OPTIONS = KmpHttpRequestOptions(
            operationName = "trae_auth",
            auth = KmpRequestAuth.CloudIdeToken,
            hostType = KmpHostType.Login
        )
        val BYTECLOUD_USER_INFO_OPTIONS = KmpHttpRequestOptions(
            operationName = "trae_bytecloud_auth",
            auth = KmpRequestAuth.CloudIdeToken,
            hostType = KmpHostType.Online
        )
        val ENTERPRISE_USER_INFO_OPTIONS = KmpHttpRequestOptions(
            operationName = "enterprise_auth",
            auth = KmpRequestAuth.CloudIdeToken,
            hostType = KmpHostType.Login
        )
        /**
         * Pay status and credits leave auth at KmpHttpRequestOptions's default, whereas all three
         * user-info option sets pass CloudIdeToken explicitly.
         */
        val PAY_STATUS_OPTIONS = KmpHttpRequestOptions(
            operationName = "user_pay_status",
            hostType = KmpHostType.Login
        )
        val CREDITS_OPTIONS = KmpHttpRequestOptions(
            operationName = "user_ent_status",
            hostType = KmpHostType.Login
        )
    }
}

/**
 * Maps null to "" and trims, so every profile string is non-null and a blank value such as "  "
 * also becomes "".
 */
internal fun String?.normalized(): String = this?.trim().orEmpty()
