// Stand-in for the resource-package SDK's event sub-type (com.bytedance.iesgurd.core), absent from the tree.
package com.bytedance.iesgurd.core

class EventSubType(val type: Int)
