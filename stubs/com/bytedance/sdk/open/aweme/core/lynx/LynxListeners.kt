// Stand-in for the open SDK's Lynx listeners: a page's load life cycle and the events it sends to native code.
package com.bytedance.sdk.open.aweme.core.lynx

interface LynxLifeCycleListener {
    fun onLoadStart(containerId: String?)
    fun onLoadSuccess(containerId: String?)
    fun onLoadFail(containerId: String?, errorMessage: String?)
    fun onClose(containerId: String?)
}

interface LynxEventListener {
    fun onReceiveEvent(eventName: String, containerId: String?, param: Map<String, Any?>?)
}
