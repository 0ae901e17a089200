package com.bytedance.trae.platform.api

/** The APM service handed to SDK code through ITraeSdkCommonDepend. */
interface ISdkApm
