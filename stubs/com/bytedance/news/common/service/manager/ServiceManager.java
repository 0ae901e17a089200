// Stand-in for the maker's service locator (com.bytedance.news.common.service.manager):
// returns the implementation registered for an interface, or null.
package com.bytedance.news.common.service.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }

    public static <T> void registerService(Class<T> clazz, T implementation) {
        SERVICES.put(clazz, implementation);
    }

    public static <T> void unregisterService(Class<T> clazz, T implementation) {
        SERVICES.remove(clazz, implementation);
    }
}
