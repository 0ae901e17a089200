/*
 * Mutable per-request holder of headers, boot and insecure flags, ticket-guard contents,
 * token-blocker state and tag source. Callers set its public fields directly. The static resolver
 * picks a tag source name from two flags.
 */
package com.ss.android.token;

import com.bytedance.android.sdk.bdticketguard.ConsumerRequestContent;
import com.bytedance.android.sdk.bdticketguard.ProviderRequestContent;
import com.bytedance.android.sdk.bdticketguard.RequestContext;

import java.util.Map;

public class RequestContent {

    public static final String TOKEN_TLB_TAG_SOURCE_EXTRA_HEADER = "extra_header";
    public static final String TOKEN_TLB_TAG_SOURCE_NONE = "none";
    public static final String TOKEN_TLB_TAG_SOURCE_TOKEN_OBJECT = "token_object";
    public static final String TOKEN_TLB_TAG_SOURCE_UNKNOWN = "unknown";
    public boolean getAllRequestHeader = false;
    public Map<String, String> headers;
    public boolean hasBootFinish = true;
    public boolean isInsecureRequest = false;
    public RequestContext requestContext;
    public String standardTokenBlockerBypassReason;
    /**
     * Starts at -1 until a caller assigns a token state.
     */
    public int standardTokenBlockerTokenState = -1;
    public ConsumerRequestContent ticketConsumerRequestContent;
    public ProviderRequestContent ticketProviderRequestContent;
    /**
     * Defaults to "unknown", the same fallback AccountRequestTag uses.
     */
    public String tokenTlbTagSource = TOKEN_TLB_TAG_SOURCE_UNKNOWN;
    public boolean withTicketGuard = false;

    public static String resolveTokenTlbTagSource(boolean fromTokenObject, boolean fromExtraHeader) {
        // The token object takes priority. For example, (true, true) gives token_object, (false,
        // true) gives extra_header, and (false, false) gives none.
        if (fromTokenObject) {
            return TOKEN_TLB_TAG_SOURCE_TOKEN_OBJECT;
        }
        return fromExtraHeader ? TOKEN_TLB_TAG_SOURCE_EXTRA_HEADER : TOKEN_TLB_TAG_SOURCE_NONE;
    }
}
