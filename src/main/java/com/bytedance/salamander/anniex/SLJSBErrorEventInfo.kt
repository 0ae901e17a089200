package com.bytedance.salamander.anniex

/**
 * Details of a failed bridge call.
 */
class SLJSBErrorEventInfo : IEventInfo
