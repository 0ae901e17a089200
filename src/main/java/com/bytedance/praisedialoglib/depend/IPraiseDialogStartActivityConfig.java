/*
 * Routes activity launches through the implementation, either plainly from a Context or for a
 * result with a request code.
 */
package com.bytedance.praisedialoglib.depend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IPraiseDialogStartActivityConfig {

    void startActivity(Context context, Intent intent);

    void startActivityForResult(Activity activity, Intent intent, int requestCode);
}
