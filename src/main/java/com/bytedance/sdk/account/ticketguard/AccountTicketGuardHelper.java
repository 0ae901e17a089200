/*
 * Connects the account SDK to the ticket-guard framework. Each init entry point first runs
 * setupTicketGuard, which stores an application context, loads ticket-guard settings and, on the
 * first call only, installs hooks backed by account SDK state (device id, error reporting,
 * local-test, boot-finished and foreground checks). It then hands one lazily created
 * TicketGuardInitParam to TicketGuardFramework as a full init, a pre-init limited to the InitRee
 * task, or an instance-only init. That param supplies the network adapter, a monitor that tags
 * events with the token config version before forwarding them to TTTokenMonitor, and a logger that
 * routes Android priorities to AccountLog.
 */
package com.bytedance.sdk.account.ticketguard;

import android.content.Context;
import android.util.Log;

import com.bytedance.android.sdk.bdticketguard.ILogger;
import com.bytedance.android.sdk.bdticketguard.IMonitor;
import com.bytedance.android.sdk.bdticketguard.INetwork;
import com.bytedance.android.sdk.bdticketguard.ITicketGuardLogger;
import com.bytedance.android.sdk.bdticketguard.TicketGuardEventHelper;
import com.bytedance.android.sdk.bdticketguard.TicketGuardFramework;
import com.bytedance.android.sdk.bdticketguard.TicketGuardInitParam;
import com.bytedance.android.sdk.bdticketguard.TicketGuardInjectManager;
import com.bytedance.android.sdk.bdticketguard.init.ITicketEnsureManager;
import com.bytedance.android.sdk.bdticketguard.init.InitTask;
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardExtraConfig;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.utils.ActivityStack;
import com.ss.android.TTAccountConfig;
import com.ss.android.TTAccountExtraConfig;
import com.ss.android.account.TTAccountInit;
import com.ss.android.token.TTTokenMonitor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装tticket，调用方注意import包名是否正确，是否是com.bytedance.android.sdk包名下
 */
public class AccountTicketGuardHelper {

    /**
     * Set by the first setExtraConfig call; compareAndSet makes sure concurrent setup calls
     * install the hooks only once.
     */
    private static final AtomicBoolean hasSetExtraConfig = new AtomicBoolean(false);
    /**
     * Fallback context returned by TicketGuardInitParamImpl.getApplicationContext when
     * TTAccountInit has none. setupTicketGuard replaces it with any non-null context, while
     * setContext fills it only while it is unset.
     */
    private static Context applicationContext = null;

    /**
     * A null payload is left alone. On JSONException the error is logged and the event is still
     * sent, just without token_config_version.
     */
    private static void addCommonParams(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            jsonObject.put("token_config_version", TokenGuardSettingManager.getConfigVersion());
        } catch (JSONException ex) {
            AccountLog.e("TicketGuardHelper", "addCommonParams error", ex);
        }
    }

    /**
     * Created on the first getTicketInitParam call, then reused by every init entry point so the
     * framework always sees the same network, monitor and logger objects.
     */
    private static TicketGuardInitParam ticketGuardInitParam;

    static TicketGuardInitParam getTicketInitParam() {
        if (ticketGuardInitParam != null) return ticketGuardInitParam;
        ticketGuardInitParam = new TicketGuardInitParamImpl();
        return ticketGuardInitParam;
    }

    /**
     * Every init entry point calls this first, so settings and hooks exist before
     * TicketGuardFramework starts. A non-null context always overwrites the stored one here.
     */
    public static void setupTicketGuard(Context context) {
        if (context != null)
            applicationContext = context.getApplicationContext();

        TicketGuardSettingsInit.INSTANCE.initTicketGuardSettings();
        setExtraConfig();
    }

    /**
     * Full init passes the caller's callback to the framework, then starts the inject manager. The
     * full-path tracking flag is read from settings after tryInit has been called.
     */
    public static void initTicketGuard(Context context, Function1<Boolean, Unit> callback) {
        setupTicketGuard(context);
        TicketGuardFramework.tryInit(getTicketInitParam(), callback);
        TicketGuardInjectManager.tryInit();
        TicketGuardEventHelper.INSTANCE.setEnableFullPathTrack(TokenGuardSettingManager.isEnableFullLog());
    }

    /**
     * Keeps the first non-null context and ignores later ones, unlike setupTicketGuard.
     */
    public static void setContext(Context context) {
        if (applicationContext != null || context == null) return;
        applicationContext = context.getApplicationContext();
    }

    /**
     * Same setup, but the framework is asked to run only the InitRee task. Unlike initTicketGuard,
     * this neither starts TicketGuardInjectManager nor sets full-path tracking.
     */
    public static void preinitTicketGuard(Context context, Function1<Boolean, Unit> callback) {
        setupTicketGuard(context);
        Set<InitTask> initTasks = new HashSet<>(1);
        initTasks.add(InitTask.InitRee);
        TicketGuardFramework.tryInit(getTicketInitParam(), initTasks, callback);
    }

    private static void setExtraConfig() {
        if (!hasSetExtraConfig.compareAndSet(false, true)) return;

        TicketGuardExtraConfig.INSTANCE.setDeviceIdGetter(new TicketGuardDeviceIdGetter());
        TicketGuardExtraConfig.INSTANCE.setEnsureManager(new TicketGuardEnsureManager());
        // Reports false until the account config is available.
        TicketGuardExtraConfig.INSTANCE.setLocalTest(() -> {
            TTAccountConfig config = TTAccountInit.getConfigMayNull();
            return config != null && config.isLocalTest();
        });
        // Boot counts as unfinished until TTAccountInit has run. After that, a missing extra
        // config is treated as finished.
        TicketGuardExtraConfig.setAppBootFinishedGetter(() -> {
            if (!TTAccountInit.hasInit()) {
                return false;
            }
            TTAccountExtraConfig extraConfig = TTAccountInit.getExtraConfig();
            return extraConfig != null ? extraConfig.hasBootFinish() : true;
        });
        TicketGuardExtraConfig.INSTANCE.setAppInForeGroundGetter(ActivityStack::isAppForeground);
    }


    /**
     * Builds the framework instance from the shared param without a tryInit call or callback.
     */
    public static void initTicketInstance(Context context) {
        setupTicketGuard(context);
        TicketGuardFramework.initInstance(getTicketInitParam());
    }

    public static class TicketGuardEnsureManager implements ITicketEnsureManager {
        @Override
        public void ensureNotReachHere(Throwable throwable, String msg, Map<String, String> extraInfo) {
            TTTokenMonitor.ensureNotReachHere(throwable, msg, extraInfo);
        }
    }

    /**
     * Returns an empty string when either the account config or its monitor is absent. Otherwise
     * it returns whatever the monitor gives as the device id.
     */
    public static class TicketGuardDeviceIdGetter implements Function0<String> {
        @Override
        public String invoke() {
            com.bytedance.sdk.account.utils.IMonitor passport_monitor = null;
            TTAccountConfig config = TTAccountInit.getConfigMayNull();
            if (config != null) {
                passport_monitor = config.getMonitor();
            }
            if (passport_monitor != null) {
                return passport_monitor.getDeviceId();
            }
            return "";
        }
    }

    public static class TicketGuardInitParamImpl implements TicketGuardInitParam {
        private final INetwork ticketGuardNetwork;
        private final IMonitor ticketGuardMonitor;
        private final ILogger ticketGuardLogger;

        public TicketGuardInitParamImpl() {
            ticketGuardNetwork = new TicketGuardNetwork();
            // Each framework event first gets token_config_version added, then goes to
            // TTTokenMonitor under the same name.
            ticketGuardMonitor = (eventName, json) -> {
                addCommonParams(json);
                TTTokenMonitor.onEvent(eventName, json);
            };
            ticketGuardLogger = new ITicketGuardLogger() {
                @Override
                public void log(int priority, String tag, String msg, Throwable tn) {
                    // For INFO and any unlisted priority, the throwable's stack trace is appended
                    // to the message text. WARN and ERROR pass the throwable as its own argument.
                    switch (priority) {
                        case Log.INFO:
                            AccountLog.i(tag, msg + (tn == null ? "" : "\n" + Log.getStackTraceString(tn)));
                            break;
                        case Log.WARN:
                            AccountLog.w(tag, msg, tn);
                            break;
                        case Log.ERROR:
                            AccountLog.e(tag, msg, tn);
                            break;
                        default:
                            AccountLog.d(tag, msg + (tn == null ? "" : "\n" + Log.getStackTraceString(tn)));
                            break;
                    }
                }
            };
        }

        @Override
        public INetwork getNetwork() {
            return ticketGuardNetwork;
        }

        @Override
        public Context getApplicationContext() {
            // The account SDK's context wins. The statically stored one is used only when
            // TTAccountInit returns null.
            Context appContext = TTAccountInit.getApplicationContext();
            if (appContext != null) {
                return appContext;
            }
            return applicationContext;
        }

        @Override
        public ILogger getLogger() {
            return ticketGuardLogger;
        }

        @Override
        public IMonitor getMonitor() {
            return ticketGuardMonitor;
        }
    }

}
