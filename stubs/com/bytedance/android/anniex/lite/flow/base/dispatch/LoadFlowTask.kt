// Stands in for the maker's web container kit: a load-flow task's config is the tree's NormalTask (type, bid, session, uri).
package com.bytedance.android.anniex.lite.flow.base.dispatch

typealias LoadFlowTask = NormalTask
