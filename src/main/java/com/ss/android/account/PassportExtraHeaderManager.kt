package com.ss.android.account

/**
 * Renaming these strings changes the names that stored values are read under.
 */
private const val SP_NAME_EXTRA_HEADER = "passport_extra_header"
private const val KEY_MODIFY_FLAG = "passport_extra_header_modify_flag"
private const val TAG = "PassportExtraHeaderManager"
