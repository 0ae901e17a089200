// Stand-in for the account SDK's service-bus marker interface (services the SDK exposes by name).
package com.bytedance.sdk.account.bus

interface IAccountSdkService
