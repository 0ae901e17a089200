package com.bytedance.trae.login.flow

/** The account SDK could not read the recent phone numbers; [errorCode] is its code. */
class RecentPhoneHistoryException(val errorCode: Int, message: String?) : Exception(message)
