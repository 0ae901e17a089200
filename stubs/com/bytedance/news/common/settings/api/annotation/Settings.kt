// Stand-in for the maker's settings SDK: names the storage (SharedPreferences file) a settings interface reads.
package com.bytedance.news.common.settings.api.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Settings(val storageKey: String)
