package com.bytedance.trae.platform.api

/** The event-log service handed to SDK code through ITraeSdkCommonDepend. */
interface ISdkApplog
