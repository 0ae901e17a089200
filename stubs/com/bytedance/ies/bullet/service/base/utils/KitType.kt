// Stands in for the maker's container kit: the engine kinds a page runs on.
package com.bytedance.ies.bullet.service.base.utils

enum class KitType { WEB, LYNX }
