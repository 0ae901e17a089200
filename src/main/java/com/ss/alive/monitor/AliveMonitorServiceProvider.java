/*
 * Implements AliveMonitorService as a stateless delegate that forwards each call to one of two
 * places. The association-start calls go to a monitor service taken from AliveMonitoringSupport's
 * shared support object. The launch-reason calls go to the AliveMonitorManager instance for the
 * given context.
 */
package com.ss.alive.monitor;

import android.content.Context;

import com.bytedance.android.push.service.manager.annotation.ServiceProvider;
import com.bytedance.android.service.manager.alive.monitor.AliveMonitorService;
import com.bytedance.android.service.manager.alive.monitor.IMonitorCallback;
import com.ss.alive.monitor.support.AliveMonitoringSupport;

import org.json.JSONObject;

@ServiceProvider
public class AliveMonitorServiceProvider implements AliveMonitorService {
    @Override
    public void monitorAssociationStart(Context context) {
        AliveMonitoringSupport.getSupport().getAssociationStartMonitorService(context).startMonitor();
    }

    @Override
    public void monitorAssociationStart(Context context, IMonitorCallback monitorCallback) {
        AliveMonitoringSupport.getSupport().getAssociationStartMonitorService(context).startMonitor(monitorCallback);
    }

    @Override
    public boolean hasHookActivityManagerSuccess(Context context) {
        // Both hook-success queries fetch the monitor service again on each call rather than
        // keeping a reference to it.
        return AliveMonitoringSupport.getSupport().getAssociationStartMonitorService(context).hasHookActivityManagerSuccess();
    }

    @Override
    public boolean hasHookActivityTaskManagerSuccess(Context context) {
        return AliveMonitoringSupport.getSupport().getAssociationStartMonitorService(context).hasHookActivityTaskManagerSuccess();
    }


    @Override
    public void onUserActive() {
        // This is the only association call whose event service is obtained without a context.
        AliveMonitoringSupport.getSupport().getAssociationStartMonitorEventService().onUserActive();
    }

    /**
     * 获取拉活信息
     */
    @Override
    public JSONObject getProcessStartInfoObject(Context context) {
        // Reads the launch info from the activity-thread handler that the context's manager holds.
        return AliveMonitorManager.inst(context).getActivityThreadHandler().getProcessStartInfoObject();
    }



    @Override
    public void startDetectProcessLaunchReason(Context context) {
        // Returns nothing, so the caller gets no report of whether the hook succeeded.
        AliveMonitorManager.inst(context).hookActivityThread();
    }

    @Override
    public boolean curProcessIsFirstProcess(Context context) {
        return AliveMonitorManager.inst(context).isFirstProcess();
    }
}
