/*
 * Sets the schema version that ticket tracking records get by default.
 */
package com.ss.android.token

const val TRACK_DATA_VERSION = 2
