package com.bytedance.salamander.anniex

/**
 * String helpers of the container monitor, shared through stringUtils.
 */
class AnnieXStringUtils
