/*
 * Registers, at most once per process, a TTNet callback that can hold requests while a token beat
 * runs, and links token beat start and done to TTNet's business scene manager. The callback goes
 * through one static bridge whose decider asks TTTokenManager and whose scene controller calls
 * enterScene or leaveScene on the scene manager by reflection. The token beat scene listener is
 * set and the installed flag raised only after TTNet accepts the callback, so a failed install can
 * be tried again. Start and done events are each forwarded at most once per process.
 */
package com.ss.android.account.token;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.settings.common.CommonConfigManager;
import com.bytedance.ttnet.auth.AccountSDKControl;
import com.bytedance.ttnet.auth.AccountTokenBeatStatusCallback;
import com.bytedance.ttnet.scene.TTBizSceneManager;
import com.ss.android.token.TTTokenManager;
import com.ss.android.token.blocker.StandardTokenBlockerConfig;

import java.util.concurrent.atomic.AtomicBoolean;

final class TTNetTokenBeatBlockerInstaller {

    /**
     * Volatile so the unlocked fast-path read in install sees a value published inside the lock.
     */
    private static volatile boolean sInstalled = false;
    private static final TTNetTokenBeatBlockerBridge SDK_BRIDGE =
            new TTNetTokenBeatBlockerBridge(
                    new TTNetTokenBeatBlockerBridge.TokenBeatBlockDecider() {
                        @Override
                        public boolean shouldBlock(String urlOrPath, String token) {
                            return TTTokenManager.maybeBlockInterceptorRequestForTokenBeat(urlOrPath);
                        }
                    },
                    new TTNetTokenBeatBlockerBridge.TokenBeatSceneController() {
                        @Override
                        public void enterScene(String sceneName) {
                            dispatchSceneAction("enterScene", sceneName);
                        }

                        @Override
                        public void leaveScene(String sceneName) {
                            dispatchSceneAction("leaveScene", sceneName);
                        }
                    }
            );
    /**
     * These guards are never reset, so a later token beat does not enter or leave the scene again.
     */
    private static AtomicBoolean sHasCallSceneEnter = new AtomicBoolean(false);
    private static AtomicBoolean sHasCallSceneLeave = new AtomicBoolean(false);
    /**
     * Volatile and replaceable so tests can swap how the scene manager is found.
     */
    private static volatile SceneManagerProvider sSceneManagerProvider =
            new ReflectionSceneManagerProvider();

    private TTNetTokenBeatBlockerInstaller() {
    }

    static boolean install() {
        AccountLog.i("TokenBlocker", "install, status=" + sInstalled);
        // Fast path without locking; the check is repeated inside the lock so two racing callers
        // register only once.
        if (sInstalled) {
            return true;
        }
        synchronized (TTNetTokenBeatBlockerInstaller.class) {
            if (sInstalled) {
                return true;
            }
            // The block timeout and maximum count come from config and are handed to TTNet along
            // with the callback.
            StandardTokenBlockerConfig config = CommonConfigManager.getStandardTokenBlockerConfig();
            boolean installed = AccountSDKControl.getInstance().setAccountTokenBeatStatusCallback(
                    new AccountTokenBeatStatusCallback() {
                        public boolean shouldBlockCurrentRequest(Request request) {
                            return SDK_BRIDGE.shouldBlockCurrentRequest(request);
                        }
                    },
                    config.getTtnetBlockTimeoutMs(),
                    config.getTtnetBlockMaxCount());
            if (installed) {
                TTTokenManager.setTokenBeatSceneListener(new TTTokenManager.TokenBeatSceneListener() {
                    @Override
                    public void onTokenBeatStart() {
                        if (sHasCallSceneEnter.compareAndSet(false, true)) {
                            AccountLog.i("TokenBlocker", "notifyTTNetTokenBeatStart");
                            SDK_BRIDGE.notifyTokenBeatStart();
                        }
                    }

                    @Override
                    public void onTokenBeatDone() {
                        if (sHasCallSceneLeave.compareAndSet(false, true)) {
                            AccountLog.i("TokenBlocker", "notifyTTNetTokenBeatDone");
                            SDK_BRIDGE.notifyTokenBeatDone();
                        }
                    }
                });
                // Raised last, after the listener is set, so a caller that sees true gets a fully
                // wired install.
                sInstalled = true;
            }
            // False when TTNet rejects the callback; sInstalled stays false and the listener is
            // not set.
            return installed;
        }
    }

    static void setSceneManagerProviderForTest(SceneManagerProvider provider) {
        // Passing null restores the default reflection-based provider.
        sSceneManagerProvider = provider == null ? new ReflectionSceneManagerProvider() : provider;
    }

    private static void dispatchSceneAction(String action, String sceneName) {
        try {
            Object sceneManager = sSceneManagerProvider.getSceneManager();
            if (sceneManager == null) {
                return;
            }
            // Looks up a public method with this name that takes one String; a missing scene
            // manager or any reflection failure skips the scene change without affecting request
            // blocking.
            sceneManager.getClass().getMethod(action, String.class).invoke(sceneManager, sceneName);
        } catch (Throwable t) {
            // Reflection failures are ignored.
        }
    }

    interface SceneManagerProvider {
        Object getSceneManager();
    }

    private static final class ReflectionSceneManagerProvider implements SceneManagerProvider {
        @Override
        public Object getSceneManager() {
            try {
                // Calls the static getInstance reflectively; any failure yields null, which makes
                // dispatchSceneAction return early.
                return TTBizSceneManager.class.getMethod("getInstance").invoke(null);
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
