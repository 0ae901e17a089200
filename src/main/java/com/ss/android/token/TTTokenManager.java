/*
 * Gates every entry on sInited, which initialize sets only after TokenFactory.init and the retry
 * callback are in place; before that, getters return null or empty values and the other calls do
 * nothing. refreshToken runs one shared token beat through the coordinator and raises sBeating
 * while the beat lasts. maybeBlockInterceptorRequestForTokenBeat reads that flag, with the blocker
 * settings, to decide per request path whether the network layer holds the request. The scene
 * listener hears the start and the end of each beat.
 */
package com.ss.android.token;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.sdk.account.api.response.UpdateTokenResponse;
import com.bytedance.sdk.account.impl.BDAccountDelegateInner;
import com.bytedance.sdk.account.job.UpdateTokenJob;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.settings.common.CommonConfigManager;
import com.ss.android.account.token.AccountRetryCallback;
import com.ss.android.token.blocker.StandardTokenBlockerComponent;
import com.ss.android.token.blocker.StandardTokenBlockerConfig;
import com.ss.android.token.blocker.StandardTokenBlockerDefaultListProvider;
import com.ss.android.token.blocker.StandardTokenBlockerMonitor;
import com.ss.android.token.blocker.StandardTokenBlockerPathNormalizer;
import com.ss.android.token.refresh.TokenBeatSingleFlightCoordinator;
import com.ss.android.token.refresh.TokenRefreshResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The token SDK's entry: set up at the account SDK's start, then asked by the network layer for
 * each request's token headers and told of each response's headers.
 */
public class TTTokenManager {
    private static final String TAG = "TTTokenManager";

    /**
     * Set last in initialize, so any caller that sees true finds TokenFactory's instance already
     * built.
     */
    private static volatile boolean sInited = false;
    private static volatile TokenBeatSceneListener sTokenBeatSceneListener;
    /**
     * Raised when a beat starts and lowered in done; maybeBlockInterceptorRequestForTokenBeat
     * reads it from any thread without locking.
     */
    private static volatile boolean sBeating = false;
    private static final TokenBeatSingleFlightCoordinator COORDINATOR = new TokenBeatSingleFlightCoordinator();

    /** Told when a token beat starts and when it is done. */
    public interface TokenBeatSceneListener {
        void onTokenBeatStart();

        void onTokenBeatDone();
    }

    /**
     * Synchronized, so concurrent calls run one at a time. A repeated call with the same
     * application reuses the factory but sets the retry callback again. The log shows the token
     * only in its loggable form.
     */
    public static synchronized void initialize(Context context) {
        TokenFactory.init(context);
        NetworkParams.setRetryForAccountRequestCallback(new AccountRetryCallback());
        sInited = true;
        AccountLog.i(TAG, "initialize, token: " + TokenFactory.getInstance().getTokenObject().getLoggableString());
    }

    public static boolean isInited() {
        return sInited;
    }

    /** The stored token is loaded once the manager is set up. */
    public static boolean isPreInited() {
        return sInited;
    }

    public static TokenObject getTokenObject() {
        return sInited ? TokenFactory.getInstance().getTokenObject() : null;
    }

    public static String getXTTToken() {
        TokenObject tokenObject = getTokenObject();
        // An empty string before set-up; after it, the token field exactly as the object holds it.
        return tokenObject == null ? "" : tokenObject.token;
    }

    public static String getLastSameUserToken() {
        return sInited ? TokenDataRepository.INSTANCE.getLastSameUserToken() : null;
    }

    public static String getMfaToken() {
        return sInited ? TokenDataRepository.INSTANCE.getMFAToken() : null;
    }

    public static void addTokenProcessor(TokenProcessor processor) {
        if (sInited) {
            TokenFactory.getInstance().addTokenProcessor(processor);
        }
    }

    public static void removeTokenProcessor(TokenProcessor processor) {
        if (sInited) {
            TokenFactory.getInstance().removeTokenProcessor(processor);
        }
    }

    /** The token headers a request to the URL carries; empty before set-up. */
    public static Map<String, String> addRequestHeader(String url) {
        // A fresh mutable map each time, so callers may add to it.
        return sInited ? TokenFactory.getInstance().addRequestHeader(url) : new HashMap<>();
    }

    /** Takes the token headers of a response to the URL. */
    public static void onResponse(String url, List<TTTokenHeader> headers) {
        if (sInited) {
            TokenFactory.getInstance().onResponse(url, headers);
        }
    }

    public static void setTokenBeatSceneListener(TokenBeatSceneListener listener) {
        // One listener at a time; each call replaces it, and null clears it.
        sTokenBeatSceneListener = listener;
    }

    /**
     * Beats the token once for all callers: one waits up to timeoutMs for the beat that is running
     * or that it starts.
     */
    public static TokenRefreshResult refreshToken(final String scene, long timeoutMs) {
        // The checks run in this order, so an uninitialized manager reports not-inited even when
        // logged out, and neither case reaches the coordinator.
        if (!sInited) {
            return TokenRefreshResult.unavailable(TokenRefreshResult.UNAVAILABLE_TOKEN_MANAGER_NOT_INITED);
        }
        if (!BDAccountDelegateInner.instance().isLogin()) {
            return TokenRefreshResult.unavailable(TokenRefreshResult.UNAVAILABLE_NOT_LOGIN);
        }
        return COORDINATOR.awaitOrStartRefresh(timeoutMs, callback -> {
            // The listener is read into a local once, so a concurrent set to null between the
            // check and the call cannot fail.
            TokenBeatSceneListener listener = sTokenBeatSceneListener;
            if (listener != null) {
                listener.onTokenBeatStart();
            }
            // Raised only after onTokenBeatStart returns, so a request checked while the listener
            // runs is not held.
            sBeating = true;
            UpdateTokenJob.updateToken(scene, new TokenBeatSingleFlightCoordinator.RefreshCallback() {
                @Override
                public void onSuccess(UpdateTokenResponse response) {
                    // done runs before the result is forwarded to the coordinator's callback, so
                    // the flag is already down and the listener already told at that point.
                    done();
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(UpdateTokenResponse response, int requestErrorCode) {
                    done();
                    callback.onFailure(response, requestErrorCode);
                }
            });
            return true;
        });
    }

    private static void done() {
        sBeating = false;
        TokenBeatSceneListener listener = sTokenBeatSceneListener;
        if (listener != null) {
            listener.onTokenBeatDone();
        }
    }

    /**
     * Whether the network layer holds a request until the token beat running now is done: the
     * blocker settings turn it on, and the path is one the lists hold back (whitelist mode: the
     * whitelists; blacklist mode: all but the blacklist). The beat itself is never held.
     */
    public static boolean maybeBlockInterceptorRequestForTokenBeat(String urlOrPath) {
        StandardTokenBlockerConfig config = CommonConfigManager.getStandardTokenBlockerConfig();
        // The path is normalized before the config check; a disabled config, a null path or the
        // beat's own path returns false without any monitor event.
        String path = StandardTokenBlockerPathNormalizer.normalizeRequestPathForMatching(urlOrPath);
        if (config == null || !config.isEnable() || !config.isEnableInterceptorBlock()) {
            return false;
        }
        if (path == null || TokenConstants.BEAT_URL.equals(path)) {
            return false;
        }
        // Only presence counts: an empty token reports unknown expiry, and any other value reports
        // valid.
        int tokenState = TextUtils.isEmpty(getXTTToken()) ? TokenConstants.TOKEN_EXPIRATION_UNKNOWN : TokenConstants.TOKEN_EXPIRATION_VALID;
        if (!sBeating) {
            StandardTokenBlockerMonitor.monitorBypass(StandardTokenBlockerMonitor.LINK_TTNET_INTERCEPTOR,
                    StandardTokenBlockerMonitor.REASON_TOKEN_BEAT_DONE, path, tokenState);
            return false;
        }
        // -1 means no list matched. In whitelist mode L1 is tried before L2, so a path on both
        // counts as L1. Blacklist mode consults only the blacklist, and any other mode leaves -1.
        int listType = -1;
        if (config.getBlockMode() == StandardTokenBlockerConfig.BLOCK_MODE_WHITELIST) {
            if (inList(config.getWhiteListL1(), StandardTokenBlockerDefaultListProvider.LIST_TYPE_WHITELIST_L1, tokenState, path)) {
                listType = StandardTokenBlockerDefaultListProvider.LIST_TYPE_WHITELIST_L1;
            } else if (inList(config.getWhiteListL2(), StandardTokenBlockerDefaultListProvider.LIST_TYPE_WHITELIST_L2, tokenState, path)) {
                listType = StandardTokenBlockerDefaultListProvider.LIST_TYPE_WHITELIST_L2;
            }
        } else if (config.getBlockMode() == StandardTokenBlockerConfig.BLOCK_MODE_BLACKLIST
                && inList(config.getBlackList(), StandardTokenBlockerDefaultListProvider.LIST_TYPE_BLACKLIST, tokenState, path)) {
            listType = StandardTokenBlockerDefaultListProvider.LIST_TYPE_BLACKLIST;
        }
        StandardTokenBlockerComponent component = ServiceManager.getService(StandardTokenBlockerComponent.class);
        // A registered StandardTokenBlockerComponent decides alone. Without one, whitelist mode
        // holds a path whose listType is 0 or more, blacklist mode holds every path not on the
        // blacklist, and other modes hold nothing. For example, blacklist mode with an unlisted
        // path gives listType -1 and block true.
        boolean block = component != null
                ? component.shouldBlock(config, StandardTokenBlockerComponent.LINK_INTERCEPTOR, listType, path)
                : config.getBlockMode() == StandardTokenBlockerConfig.BLOCK_MODE_WHITELIST ? listType >= 0
                : config.getBlockMode() == StandardTokenBlockerConfig.BLOCK_MODE_BLACKLIST && listType < 0;
        if (block) {
            // Only records a wait of 0 ms, with the configured timeout and whether this is the
            // main thread; the method itself never waits.
            StandardTokenBlockerMonitor.monitorWait(StandardTokenBlockerMonitor.LINK_TTNET_INTERCEPTOR, path, tokenState, 0,
                    config.getTtnetBlockTimeoutMs(), Looper.myLooper() == Looper.getMainLooper());
        } else {
            StandardTokenBlockerMonitor.monitorBypass(StandardTokenBlockerMonitor.LINK_TTNET_INTERCEPTOR,
                    StandardTokenBlockerMonitor.REASON_NOT_MATCH, path, tokenState);
        }
        return block;
    }

    /** On the default list (when a provider is registered) or added by the settings, and not removed by them. */
    private static boolean inList(StandardTokenBlockerConfig.PathDelta list, int listType, int tokenState, String path) {
        StandardTokenBlockerDefaultListProvider defaults = ServiceManager.getService(StandardTokenBlockerDefaultListProvider.class);
        boolean added = list.getAddPaths().contains(path) || list.getAddPatternMatcher().matches(path)
                || (defaults != null && (defaults.contains(listType, tokenState, path) || defaults.containsPattern(listType, tokenState, path)));
        // A removal in the settings wins over both kinds of addition: a path on the default list
        // for this type and token state, but in the remove paths or matching the remove pattern,
        // is not in the list.
        return added && !list.getRemovePaths().contains(path) && !list.getRemovePatternMatcher().matches(path);
    }
}
