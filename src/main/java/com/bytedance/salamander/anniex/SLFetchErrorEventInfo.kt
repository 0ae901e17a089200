package com.bytedance.salamander.anniex

/**
 * Details of a failed fetch.
 */
class SLFetchErrorEventInfo : IEventInfo
