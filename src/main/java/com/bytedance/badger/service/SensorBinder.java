/*
 * Binder handed back to a local binding so the binding side can reach the SensorDataService
 * instance directly.
 */
package com.bytedance.badger.service;

import android.os.Binder;

public class SensorBinder extends Binder {
    final SensorDataService service;

    public SensorBinder(SensorDataService service) {
        super();
        this.service = service;
    }
}
