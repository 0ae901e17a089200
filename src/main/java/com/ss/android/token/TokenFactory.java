/*
 * TTTokenManager.initialize builds the one instance through init. init wires the shared
 * cross-process store into TokenDataRepository and PassportExtraHeaderManager, then loads the
 * stored token. After that, addRequestHeader and onResponse run for each request and response.
 * Both use isShareTokenUrl to decide whether token headers are added or read, then pass through
 * every registered TokenProcessor whatever the host.
 */
package com.ss.android.token;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.account.impl.BDAccountDelegateInner;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.settings.common.ShareTokenConfigManager;
import com.bytedance.sdk.account.utils.Lazy;
import com.ss.android.account.PassportExtraHeaderManager;
import com.ss.android.account.TTAccountInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The token state of this process: loads the stored token at start, adds the token headers to
 * requests for the hosts it is shared with, and takes a new token (and its signs) from the
 * passport's responses.
 */
public class TokenFactory {
    private static final String TAG = "TokenFactory";
    /** Response header with the attest sign over the server's secure timestamp. */
    static final String HEADER_ATTEST_TS_SIGN = "x-tt-attest-ts-sign";

    /**
     * Volatile for the double-checked locking in init.
     */
    private static volatile TokenFactory sInstance;

    public final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AuthTokenMultiProcessSharedProvider.MultiProcessShared shared;
    /**
     * Copy-on-write, so the loops in addRequestHeader and onResponse may run while processors are
     * added or removed on other threads.
     */
    private final List<TokenProcessor> processors = new CopyOnWriteArrayList<>();

    private TokenFactory(Context context) {
        this.context = context.getApplicationContext();
        shared = AuthTokenMultiProcessSharedProvider.getMultiprocessShared(this.context);
        boolean mainProcess = TokenUtils.isMainProcess(this.context);
        // The repository gets the shared store here, before init calls loadData. The account
        // delegate is wrapped in Lazy, so it is built only when first asked for.
        TokenDataRepository.INSTANCE.initialize(shared, mainProcess, this.context,
                new Lazy<>(() -> BDAccountDelegateInner.instance(this.context)));
        PassportExtraHeaderManager.getInstance(this.context, shared, mainProcess);
    }

    /** Made once per application (a new application, as a test host makes, gets a new one). */
    static TokenFactory init(Context context) {
        // loadData runs only when a new factory is made, inside the lock, so the stored token
        // loads once per factory.
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            synchronized (TokenFactory.class) {
                if (sInstance == null || sInstance.context != context.getApplicationContext()) {
                    sInstance = new TokenFactory(context);
                    TokenDataRepository.INSTANCE.loadData();
                }
            }
        }
        return sInstance;
    }

    public static TokenFactory getInstance() {
        return sInstance;
    }

    /** The first and last two characters with the length, for logs. */
    public static String getMixVal(String value) {
        // For example, "abcdef" gives "ab***ef(6)" and "abcd" gives "***(4)"; null or empty gives
        // an empty string, so values of four characters or fewer show none of them.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.length() <= 4) {
            return "***(" + value.length() + ")";
        }
        return value.substring(0, 2) + "***" + value.substring(value.length() - 2) + "(" + value.length() + ")";
    }

    public TokenObject getTokenObject() {
        return TokenDataRepository.INSTANCE.getTokenObject();
    }

    public boolean getAttestTsSignDirtyFlag() {
        return shared.getBoolean(TokenConstants.KEY_ATTEST_TS_SIGN_DIRTY_FLAG, false);
    }

    /**
     * With a caller's editor, the flag joins that batch and the caller applies it; with null, a
     * new editor is applied at once.
     */
    public void setAttestTsSignDirtyFlag(boolean dirty, AuthTokenMultiProcessSharedProvider.Editor editor) {
        AuthTokenMultiProcessSharedProvider.Editor edit = editor == null ? shared.edit() : editor;
        edit.putBoolean(TokenConstants.KEY_ATTEST_TS_SIGN_DIRTY_FLAG, dirty);
        if (editor == null) {
            edit.apply();
        }
    }

    void addTokenProcessor(TokenProcessor processor) {
        if (processor != null && !processors.contains(processor)) {
            processors.add(processor);
        }
    }

    void removeTokenProcessor(TokenProcessor processor) {
        processors.remove(processor);
    }

    /** The token goes to the passport host, and to the hosts the share-token settings name. */
    boolean isShareTokenUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A URL without a host, such as a bare path, never gets the token.
        if (host == null) {
            return false;
        }
        // The settings matcher, given both host and path, is asked before the passport host.
        if (ShareTokenConfigManager.hasEffectiveMatcher()
                && ShareTokenConfigManager.getMatcher().shouldShareToken(host, uri.getPath())) {
            return true;
        }
        String passportHost = TTAccountInit.getConfigMayNull() == null ? null
                : Uri.parse(TTAccountInit.getConfigMayNull().host()).getHost();
        // An exact, case-sensitive match against the configured passport host; with no config,
        // passportHost is null and equals gives false.
        return host.equals(passportHost);
    }

    Map<String, String> addRequestHeader(String url) {
        Map<String, String> headers = new HashMap<>();
        // An empty URL returns no headers and skips the processors too.
        if (TextUtils.isEmpty(url)) {
            return headers;
        }
        if (isShareTokenUrl(url)) {
            TokenObject tokenObject = getTokenObject();
            headers.put(TokenConstants.SDK_VERSION, TokenConstants.SDK_VERSION_VALUE);
            if (!TextUtils.isEmpty(tokenObject.token)) {
                headers.put(TokenConstants.TICKET_NAME_X_TT_TOKEN, tokenObject.token);
            }
            String mfaToken = TokenDataRepository.INSTANCE.getMFAToken();
            if (!TextUtils.isEmpty(mfaToken)) {
                headers.put(TokenConstants.X_TT_PASSPORT_MFA_TOKEN, mfaToken);
            }
            PassportExtraHeaderManager extraHeaderManager = PassportExtraHeaderManager.getInstance();
            if (extraHeaderManager != null) {
                extraHeaderManager.appendExtraHeaders(headers);
            }
        }
        // Processors run for every URL, and their headers are put last, so one with the same name
        // replaces a token header.
        for (TokenProcessor processor : processors) {
            Map<String, String> processed = processor.processRequest(url);
            if (processed != null) {
                headers.putAll(processed);
            }
        }
        return headers;
    }

    /**
     * Takes x-tt-token (an empty value drops the token), the attest sign and the passport's extra
     * headers from a response of a host the token is shared with.
     */
    void onResponse(String url, List<TTTokenHeader> headerList) {
        // A null list returns before the processors are told.
        if (headerList == null) {
            return;
        }
        if (!TextUtils.isEmpty(url) && isShareTokenUrl(url)) {
            TokenObjectUpdater.Builder builder = new TokenObjectUpdater.Builder();
            boolean changed = false;
            Map<String, String> extraHeaders = new HashMap<>();
            for (TTTokenHeader header : headerList) {
                String name = header.getName();
                if (TokenConstants.TICKET_NAME_X_TT_TOKEN.equalsIgnoreCase(name)) {
                    // Names match in any letter case; an empty token value sets isLogin 0, and a
                    // non-empty one sets 1.
                    builder.setToken(header.getValue()).setIsLogin(TextUtils.isEmpty(header.getValue()) ? 0 : 1);
                    changed = true;
                } else if (HEADER_ATTEST_TS_SIGN.equalsIgnoreCase(name)) {
                    builder.setAttestTsSign(header.getValue());
                    // The dirty flag is cleared at once through its own apply, before the token
                    // object itself is updated below.
                    setAttestTsSignDirtyFlag(false, null);
                    changed = true;
                } else if (name != null) {
                    // Other headers are kept with lowercased names, and a later duplicate name
                    // replaces the earlier one. For example, X-TT-TOKEN "" with Foo: 1 gives token
                    // "", isLogin 0 and extra headers {foo: 1}.
                    extraHeaders.put(name.toLowerCase(), header.getValue());
                }
            }
            if (changed) {
                AccountLog.i(TAG, "onResponse, token headers from " + Uri.parse(url).getPath());
                // The repository is updated only when a token or sign header came.
                TokenDataRepository.INSTANCE.updateTokenObject("response", builder.build(), null);
            }
            PassportExtraHeaderManager extraHeaderManager = PassportExtraHeaderManager.getInstance();
            if (extraHeaderManager != null && !extraHeaders.isEmpty()) {
                extraHeaderManager.saveExtraHeaders(extraHeaders, null);
            }
        }
        // Processors see every response, whether or not its host gets the token.
        for (TokenProcessor processor : processors) {
            processor.processResponse(url, headerList);
        }
    }
}
