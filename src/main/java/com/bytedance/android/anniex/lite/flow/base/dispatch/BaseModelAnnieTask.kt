/*
 * Base for tasks whose input is an AnnieXModelProvider and which keep the LoadFlowTask config they
 * were built with.
 */
package com.bytedance.android.anniex.lite.flow.base.dispatch

import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider

abstract class BaseModelAnnieTask(val config: LoadFlowTask): IAnnieTask<AnnieXModelProvider>
