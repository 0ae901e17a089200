package com.bytedance.badger.data

/**
 * One collected value; toString gives the text that goes into the report.
 */
interface IBadgerData
