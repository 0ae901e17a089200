/*
 * Implements ILaunchTrace by delegating all of its members to a LaunchTraceImpl that each instance
 * creates.
 */
package com.bytedance.trae.apm.impl

import com.bytedance.apm.impl.LaunchTraceImpl
import com.bytedance.services.apm.api.ILaunchTrace

class ILaunchTraceImpl : ILaunchTrace by LaunchTraceImpl()
