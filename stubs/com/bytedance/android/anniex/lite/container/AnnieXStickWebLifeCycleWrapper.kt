// Stands in for the maker's web container kit: the address a preloaded web engine loads.
package com.bytedance.android.anniex.lite.container

class AnnieXStickWebLifeCycleWrapper(val url: String)
