/*
 * Connection callbacks for binding SensorDataService. On connect, the bound service is published
 * to CollectScheduler, and a TaskDispatcher task clears CollectScheduler's binding flag before
 * resuming processing.
 */
package com.bytedance.badger.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bytedance.badger.utils.TaskDispatcher;

final class SensorServiceConnection implements ServiceConnection
{
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // A binder that is not a SensorBinder, or one holding no service, leaves sensorService
        // unset and reports "binder_invalid" instead.
        SensorBinder wrapper = (service instanceof SensorBinder) ? (SensorBinder) service : null;
        SensorDataService binding = (wrapper != null) ? wrapper.service : null;
        if (binding == null) {
            // 绑定异常：释放 binding
            TaskDispatcher.getInstance().execute(() -> {
                CollectScheduler.binding.set(false);
                CollectScheduler.dispatchError("binder_invalid");
            });
            return;
        }
        CollectScheduler.sensorService = binding;
        TaskDispatcher.getInstance().execute(() -> {
            CollectScheduler.binding.set(false);
            CollectScheduler.resumeProcessing();
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only the reference is dropped; the binding flag is left as it is.
        CollectScheduler.sensorService = null;
    }
}
