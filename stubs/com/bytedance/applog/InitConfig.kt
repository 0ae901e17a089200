// Stand-in for the maker's analytics SDK (AppLog) start configuration: the app id and channel
// the events are reported under.
package com.bytedance.applog

class InitConfig(val aid: String, val channel: String)
