/*
 * Implements ISdkApm, which declares no members, so this object adds nothing of its own.
 */
package com.bytedance.trae.service

import com.bytedance.trae.platform.api.ISdkApm

object ApmServiceImpl : ISdkApm
