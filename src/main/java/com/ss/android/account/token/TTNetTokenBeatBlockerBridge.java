/*
 * Bridges TTNet's per-request blocking callback and the token beat lifecycle to pluggable decision
 * and scene strategies. Each request is passed to a TokenBeatBlockDecider until
 * notifyTokenBeatDone has been seen once on the instance; after that every request passes.
 * notifyTokenBeatStart and notifyTokenBeatDone forward to a TokenBeatSceneController under the
 * scene name "token_beat". Null or omitted strategies fall back to no-op ones that never block and
 * ignore scene calls, and the Fake classes record their calls for tests.
 */
package com.ss.android.account.token;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.sdk.account.log.AccountLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class TTNetTokenBeatBlockerBridge {

    private static final String TAG = "TokenBlocker";
    public static final String TOKEN_BEAT_SCENE_NAME = "token_beat";
    /**
     * Static, so the "callback entered" line is logged once per process across all instances.
     */
    private static final AtomicBoolean sHasLoggedCallbackEntry = new AtomicBoolean(false);

    private static final TokenBeatBlockDecider NO_OP_DECIDER = new TokenBeatBlockDecider() {
        @Override
        public boolean shouldBlock(String urlOrPath, String token) {
            return false;
        }
    };

    private static final TokenBeatSceneController NO_OP_SCENE_CONTROLLER = new TokenBeatSceneController() {
        @Override
        public void enterScene(String sceneName) {
        }

        @Override
        public void leaveScene(String sceneName) {
        }
    };

    private final TokenBeatBlockDecider blockDecider;
    private final TokenBeatSceneController sceneController;
    /**
     * One-way latch per instance: once set it is never cleared, so blocking cannot resume on this
     * bridge.
     */
    private final AtomicBoolean hasObservedTokenBeatDone = new AtomicBoolean(false);

    public TTNetTokenBeatBlockerBridge() {
        this(NO_OP_DECIDER, NO_OP_SCENE_CONTROLLER);
    }

    public TTNetTokenBeatBlockerBridge(TokenBeatBlockDecider blockDecider) {
        this(blockDecider, NO_OP_SCENE_CONTROLLER);
    }

    public TTNetTokenBeatBlockerBridge(TokenBeatSceneController sceneController) {
        this(NO_OP_DECIDER, sceneController);
    }

    public TTNetTokenBeatBlockerBridge(TokenBeatBlockDecider blockDecider,
                                       TokenBeatSceneController sceneController) {
        // Nulls are replaced with the no-op strategies so later calls need no null checks.
        this.blockDecider = blockDecider == null ? NO_OP_DECIDER : blockDecider;
        this.sceneController = sceneController == null ? NO_OP_SCENE_CONTROLLER : sceneController;
    }

    /**
     * Delegates to the installer, which registers its own static bridge rather than this instance.
     */
    public static boolean install() {
        return TTNetTokenBeatBlockerInstaller.install();
    }

    public boolean shouldBlockCurrentRequest(String urlOrPath, String token) {
        // After the beat is done the decider is no longer consulted.
        if (hasObservedTokenBeatDone.get()) {
            return false;
        }
        return blockDecider.shouldBlock(urlOrPath, token);
    }

    /**
     * A null request or empty URL is never blocked; otherwise the full URL and a null token are
     * handed to the decider.
     */
    public boolean shouldBlockCurrentRequest(Request request) {
        if (request == null) {
            return false;
        }
        String url = request.getUrl();
        if (isEmpty(url)) {
            return false;
        }
        // compareAndSet lets exactly one thread log the first entry even under concurrent
        // requests.
        if (sHasLoggedCallbackEntry.compareAndSet(false, true)) {
            AccountLog.i(TAG, "ttnet callback entered");
        }
        boolean shouldBlock = shouldBlockCurrentRequest(url, null);
        if (shouldBlock) {
            AccountLog.i(TAG, "ttnet callback, will block " + url);
        } else {
            // Pass decisions go only to the debug log, since they are the common case.
            TTTokenUtils.debugLog(TAG, "ttnet callback, will not block " + url);
        }
        return shouldBlock;
    }

    public void notifyTokenBeatStart() {
        sceneController.enterScene(TOKEN_BEAT_SCENE_NAME);
    }

    /**
     * The latch is set before leaving the scene, so requests checked during leaveScene already
     * pass.
     */
    public void notifyTokenBeatDone() {
        hasObservedTokenBeatDone.set(true);
        sceneController.leaveScene(TOKEN_BEAT_SCENE_NAME);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static String pathForLog(String url) {
        if (isEmpty(url)) {
            return "";
        }
        int pathStart = url.indexOf("://");
        if (pathStart >= 0) {
            pathStart = url.indexOf('/', pathStart + 3);
            if (pathStart < 0) {
                return "/";
            }
        } else {
            pathStart = 0;
        }
        int pathEnd = url.indexOf('?', pathStart);
        return url.substring(pathStart, pathEnd < 0 ? url.length() : pathEnd);
    }

    public interface TokenBeatBlockDecider {
        boolean shouldBlock(String urlOrPath, String token);
    }

    public interface TokenBeatSceneController {
        void enterScene(String sceneName);

        void leaveScene(String sceneName);
    }

    /**
     * Test double that counts enter and leave calls and keeps the last scene names for assertions.
     */
    public static class FakeTokenBeatSceneController implements TokenBeatSceneController {
        private int enterCount;
        private int leaveCount;
        private String lastEnteredSceneName;
        private String lastLeftSceneName;

        @Override
        public void enterScene(String sceneName) {
            enterCount++;
            lastEnteredSceneName = sceneName;
        }

        @Override
        public void leaveScene(String sceneName) {
            leaveCount++;
            lastLeftSceneName = sceneName;
        }

        public int getEnterCount() {
            return enterCount;
        }

        public int getLeaveCount() {
            return leaveCount;
        }

        public String getLastEnteredSceneName() {
            return lastEnteredSceneName;
        }

        public String getLastLeftSceneName() {
            return lastLeftSceneName;
        }
    }

    /**
     * Test double that always returns the fixed answer given at construction and records each
     * call's arguments.
     */
    public static class FakeTokenBeatBlockDecider implements TokenBeatBlockDecider {
        private final boolean shouldBlock;
        private int callCount;
        private String lastUrlOrPath;
        private String lastToken;

        public FakeTokenBeatBlockDecider(boolean shouldBlock) {
            this.shouldBlock = shouldBlock;
        }

        @Override
        public boolean shouldBlock(String urlOrPath, String token) {
            callCount++;
            lastUrlOrPath = urlOrPath;
            lastToken = token;
            return shouldBlock;
        }

        public int getCallCount() {
            return callCount;
        }

        public String getLastUrlOrPath() {
            return lastUrlOrPath;
        }

        public String getLastToken() {
            return lastToken;
        }
    }
}
