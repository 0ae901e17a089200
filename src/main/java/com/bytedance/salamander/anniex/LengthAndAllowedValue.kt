/*
 * Pairs a mutable integer length with a mutable value of any generic type.
 */
package com.bytedance.salamander.anniex

class LengthAndAllowedValue<VALUE>(var length: Int, var value: VALUE)
