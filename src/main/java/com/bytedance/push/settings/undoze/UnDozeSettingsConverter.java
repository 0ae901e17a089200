/*
 * Turns un-doze settings into JSON and back through GsonUtils, and creates a fresh settings object
 * when a default is needed.
 */
package com.bytedance.push.settings.undoze;

import com.bytedance.push.settings.IDefaultValueProvider;
import com.bytedance.push.settings.ITypeConverter;
import com.bytedance.push.utils.GsonUtils;

public class UnDozeSettingsConverter implements ITypeConverter<UnDozeSettingsModel>, IDefaultValueProvider<UnDozeSettingsModel> {

    @Override
    public UnDozeSettingsModel create() {
        return new UnDozeSettingsModel();
    }

    @Override
    public UnDozeSettingsModel to(String old) {
        // No fallback to create() here, so whatever GsonUtils.from returns, null included, goes
        // back to the caller.
        return GsonUtils.from(old, UnDozeSettingsModel.class);
    }

    @Override
    public String from(UnDozeSettingsModel real) {
        return GsonUtils.toJson(real);
    }

}
