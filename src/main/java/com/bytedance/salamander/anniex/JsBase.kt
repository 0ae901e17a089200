package com.bytedance.salamander.anniex

/**
 * Script-side fields common to every monitor event.
 */
class JsBase
