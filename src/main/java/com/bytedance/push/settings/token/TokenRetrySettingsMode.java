package com.bytedance.push.settings.token;

/**
 * Token retry settings, stored as JSON by TokenRetrySettingsConverter.
 */
public class TokenRetrySettingsMode {
}
