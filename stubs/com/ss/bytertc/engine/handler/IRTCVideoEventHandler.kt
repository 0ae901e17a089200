// Stand-in for the Volcengine RTC SDK's engine callbacks (com.ss.bytertc.engine.handler.IRTCVideoEventHandler).
package com.ss.bytertc.engine.handler

/** Engine events; every method does nothing unless overridden. */
abstract class IRTCVideoEventHandler {
    open fun onError(err: Int) {}

    /** The local microphone's level, 0–255 (linear) and 0–255 (non-linear). */
    open fun onLocalAudioPropertiesReport(linearVolume: Int, nonlinearVolume: Int) {}

    open fun onAudioDeviceStateChanged(deviceId: String, deviceType: Int, deviceState: Int, deviceError: Int) {}
}
