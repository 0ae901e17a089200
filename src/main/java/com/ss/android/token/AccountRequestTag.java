/*
 * Holds one request's token TLB tag source as an immutable string. A null or empty input is
 * replaced with RequestContent's unknown constant.
 */
package com.ss.android.token;

public final class AccountRequestTag {

    private final String tokenTlbTagSource;

    public AccountRequestTag(String tokenTlbTagSource) {
        // Both null and "" fall back, so the getter never returns null or empty.
        if (tokenTlbTagSource == null || tokenTlbTagSource.length() == 0) {
            tokenTlbTagSource = RequestContent.TOKEN_TLB_TAG_SOURCE_UNKNOWN;
        }
        this.tokenTlbTagSource = tokenTlbTagSource;
    }

    public String getTokenTlbTagSource() {
        return this.tokenTlbTagSource;
    }
}
