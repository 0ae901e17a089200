// Stand-in for the maker's service locator (com.bytedance.news.common.service.manager):
// returns the implementation registered for an interface; for an SDK interface with none
// registered, the implementation its index names (the locator's generated index), created once.
package com.bytedance.news.common.service.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Map<String, String> IMPLEMENTATIONS = Map.of(
            "com.bytedance.badger.IBadger", "com.bytedance.badger.BadgerCore",
            "com.bytedance.sdk.account.monitor.IAccountSdkMonitorService", "com.bytedance.sdk.account.monitor.AccountSdkMonitorServiceImpl",
            "com.bytedance.sdk.account.monitor.settings.IAccountMonitorDefaultConfigService", "com.bytedance.sdk.account.monitor.AccountMonitorDefaultConfigServiceImpl",
            "com.bytedance.sdk.account.settings.ISettingsGetter", "com.bytedance.sdk.account.settings.SettingsGetterImpl",
            "com.bytedance.sdk.account.ticketguard.IAccountTicketAdapter", "com.bytedance.sdk.account.ticketguard.AccountTicketAdapterImpl",
            "com.bytedance.android.sdk.bdticketguard.init.ITicketAccountBridge", "com.bytedance.sdk.account.ticketguard.TicketAccountBridgeImpl");

    private ServiceManager() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        String implementation = IMPLEMENTATIONS.get(clazz.getName());
        if (service == null && implementation != null) {
            synchronized (SERVICES) {
                service = SERVICES.get(clazz);
                if (service == null) {
                    try {
                        service = Class.forName(implementation, true, clazz.getClassLoader()).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                    SERVICES.put(clazz, service);
                }
            }
        }
        return clazz.cast(service);
    }

    public static <T> void registerService(Class<T> clazz, T implementation) {
        SERVICES.put(clazz, implementation);
    }

    public static <T> void unregisterService(Class<T> clazz, T implementation) {
        SERVICES.remove(clazz, implementation);
    }
}
