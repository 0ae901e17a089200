package com.bytedance.push.settings.undoze;

/**
 * Un-doze settings, stored as JSON by UnDozeSettingsConverter.
 */
public class UnDozeSettingsModel {
}
