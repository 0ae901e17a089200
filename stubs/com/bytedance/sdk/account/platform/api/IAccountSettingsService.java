// Stand-in for the account (passport) SDK's settings service: the account settings the SDK keeps (null when none).
package com.bytedance.sdk.account.platform.api;

import org.json.JSONObject;

public interface IAccountSettingsService {
    JSONObject getAccountSettingsConfig();
}
