/*
 * Gives the network code its login context from the stored session, read anew on each access, so
 * requests follow the latest login without a new provider.
 */
package com.bytedance.trae.kmp

import com.bytedance.trae.login.api.LoginPlatformConstants
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.network.AiRegion
import com.bytedance.trae.network.LoginContextProvider

/** The network stack's login context, read from the stored session at request time. */
internal class AndroidKmpLoginContextProvider : LoginContextProvider {
    /**
     * Both flags compare the one stored platform value, so at most one of them is true.
     */
    override val isEnterpriseLogin: Boolean
        get() = TraeAuthStorage.getLoginPlatform() == LoginPlatformConstants.ENTERPRISE
    override val isBytecloudLogin: Boolean
        get() = TraeAuthStorage.getLoginPlatform() == LoginPlatformConstants.BYTECLOUD
    /** The region the login stored for the signed-in user (the default region when none). */
    override val aiRegion: AiRegion get() = AiRegion.from(TraeAuthStorage.getRegion())
}
