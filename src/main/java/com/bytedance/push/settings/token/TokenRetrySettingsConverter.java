/*
 * Turns token retry settings into JSON and back through GsonUtils, and creates a fresh settings
 * object when a default is needed.
 */
package com.bytedance.push.settings.token;

import com.bytedance.push.settings.IDefaultValueProvider;
import com.bytedance.push.settings.ITypeConverter;
import com.bytedance.push.utils.GsonUtils;

public class TokenRetrySettingsConverter implements ITypeConverter<TokenRetrySettingsMode>, IDefaultValueProvider<TokenRetrySettingsMode>{

    @Override
    public TokenRetrySettingsMode create() {
        return new TokenRetrySettingsMode();
    }

    @Override
    public TokenRetrySettingsMode to(String old) {
        TokenRetrySettingsMode tokenRetrySettingsMode = GsonUtils.from(old, TokenRetrySettingsMode.class);

        // A null parse result is replaced by create(), so to never returns null.
        return tokenRetrySettingsMode == null ? create() : tokenRetrySettingsMode;
    }

    @Override
    public String from(TokenRetrySettingsMode real) {
        return GsonUtils.toJson(real);
    }
}
