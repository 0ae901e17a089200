/*
 * Implementations turn the call's argument and extras into the result Bundle for one method name.
 */
package com.bytedance.push.settings.storage;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles one method of the provider's call().
 */
public interface Processor {
    Bundle process(Context context, String arg, Bundle extras, String scene);
}
