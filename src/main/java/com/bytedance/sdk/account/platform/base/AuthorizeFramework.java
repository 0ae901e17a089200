/*
 * Keeps a static registry of service implementations keyed by their interface class, plus
 * callbacks waiting for a class to be registered. init stores the context and runs each initer,
 * which may register services. registerService stores the value, then takes and runs that class's
 * queued listeners.
 */
package com.bytedance.sdk.account.platform.base;

import android.content.Context;

import com.bytedance.sdk.account.platform.api.IAuthorizeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorizeFramework {

    private static Map<Class, IAuthorizeService> serviceHashMap = new ConcurrentHashMap<Class, IAuthorizeService>();
    private static final Map<Class, List<Runnable>> serviceInitListener = new ConcurrentHashMap<Class, List<Runnable>>();
    private static Context appContext;

    /**
     * A null value is ignored and fires no listeners; registering a key again replaces the earlier
     * value.
     */
    public static <T extends IAuthorizeService> void registerService(Class<T> key, IAuthorizeService value) {
        if (value != null) {
            serviceHashMap.put(key, value);
            notifyInitFinish(key);
        }
    }

    public static <T extends IAuthorizeService, W extends AuthorizeCreator<T>> T createService(Context context, W creator) {
        return creator.createService(context);
    }

    public static <T extends IAuthorizeService> T getService(Class<T> clazz) {
        return (T) serviceHashMap.get(clazz);
    }

    /**
     * Each call overwrites the stored context; a null initers array only sets it.
     */
    public static <T extends AuthorizeIniter> void init(Context context, T... initers) {
        appContext = context;
        if (initers != null) {
            for (T initer : initers) {
                initer.init(appContext);
            }
        }
    }

    /**
     * The listener runs on this thread if the service exists, otherwise later on the registering
     * thread.
     */
    public static void addInitListener(Class<? extends IAuthorizeService> clazz, Runnable listener) {
        if (listener == null) {
            return;
        }
        if (getService(clazz) != null) {
            listener.run();
            return;
        }

        // Locking on the Class object pairs with notifyInitFinish, so no listener is queued after
        // that class's list has been taken.
        synchronized (clazz) {
            // The service may have been registered while waiting for the lock.
            if (getService(clazz) != null) {
                listener.run();
                return;
            }

            List<Runnable> listeners = serviceInitListener.get(clazz);
            if (listeners == null) {
                listeners = new ArrayList<Runnable>();
                serviceInitListener.put(clazz, listeners);
            }
            listeners.add(listener);
        }
    }

    private static void notifyInitFinish(Class<? extends IAuthorizeService> clazz) {
        List<Runnable> listeners;
        synchronized (clazz) {
            listeners = serviceInitListener.get(clazz);
            serviceInitListener.remove(clazz);
        }
        // Listeners run outside the lock.
        if (listeners != null) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

}
