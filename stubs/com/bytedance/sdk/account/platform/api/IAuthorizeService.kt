// Stand-in for the account SDK's third-party authorisation service marker (services AuthorizeFramework keeps by interface).
package com.bytedance.sdk.account.platform.api

interface IAuthorizeService
