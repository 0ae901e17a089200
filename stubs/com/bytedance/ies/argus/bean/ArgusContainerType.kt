// Stand-in for the maker's Argus security SDK: the kind of container a checked call came from.
package com.bytedance.ies.argus.bean

enum class ArgusContainerType { LYNX, WEB }
