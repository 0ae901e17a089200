/*
 * Lists the two layouts My Space can show; the controller reports the chosen one by its name.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

enum class MySpaceViewMode {
  Grid,
  List,
}
