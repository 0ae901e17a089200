/*
 * Calls whatever completion callback DeviceFp1 holds at the moment run executes, not when the
 * runnable was built.
 */
package com.bytedance.badger.devicefp1;

class ReadyCallbackRunnable implements Runnable {
    ReadyCallbackRunnable(DeviceFpServiceConnection connection) {}

    @Override
    public void run() {
        DeviceFp1.callback.onCompleted();
    }
}
