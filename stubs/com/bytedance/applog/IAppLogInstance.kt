// Stand-in for the maker's analytics SDK: one independent analytics instance (AppLog.newInstance); nothing calls a member of it.
package com.bytedance.applog

interface IAppLogInstance
