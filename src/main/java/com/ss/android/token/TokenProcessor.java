/*
 * processRequest gets the URL and returns header names mapped to values, and processResponse gets
 * the URL with the token headers read from its response.
 */
package com.ss.android.token;

import java.util.List;
import java.util.Map;

/**
 * A hook the token manager runs on every request it adds headers to (the headers it returns are
 * added) and on every response it reads.
 */
public interface TokenProcessor {
    Map<String, String> processRequest(String url);

    void processResponse(String url, List<TTTokenHeader> headerList);
}
