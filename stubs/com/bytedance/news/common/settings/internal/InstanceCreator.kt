// Stand-in for the maker's settings SDK: creates typed setting values for a generated settings class.
package com.bytedance.news.common.settings.internal

interface InstanceCreator {
    fun <T> create(clazz: Class<T>): T?
}
