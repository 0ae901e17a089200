/*
 * Carries out ticket-guard POST requests through the account SDK's NetworkUtils. Headers are
 * converted to the account SDK header type, null body or header lists are replaced with empty
 * ones, and the account SDK response is rebuilt as a ticket-guard TTResponse with its headers
 * converted back.
 */
package com.bytedance.sdk.account.ticketguard;

import com.bytedance.android.sdk.bdticketguard.INetwork;
import com.bytedance.android.sdk.bdticketguard.TTHeader;
import com.bytedance.android.sdk.bdticketguard.TTResponse;
import com.bytedance.sdk.account.utils.NetworkUtils;
import com.bytedance.sdk.account.utils.TicketGuardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketGuardNetwork implements INetwork {

    @Override
    public TTResponse executePost(int i,
                                  String url,
                                  Map<String, String> requestBodyMap,
                                  List<TTHeader> headerList) throws Exception {
        TTResponse ticketResp = null;

        List<com.ss.android.TTHeader> header = TicketGuardUtils.convertToTokenHeader(headerList);
        // The first argument and the trailing 0 are passed through unchanged. Exceptions from the
        // call propagate to the framework through the throws clause.
        com.ss.android.TTResponse tokenResp = NetworkUtils.executePostWithCommonParams(
                i, url,
                requestBodyMap != null ? requestBodyMap : new HashMap<>(),
                header != null ? header : new ArrayList<>(),
                0
        );
        // A null response from NetworkUtils yields null here rather than an empty TTResponse.
        if (tokenResp != null) {
            List<TTHeader> ticketHeaders = TicketGuardUtils.convertToTicketGuardHeader(tokenResp.getHeaders());
            ticketResp = new TTResponse(tokenResp.getUrl(), tokenResp.getStatus(), ticketHeaders, tokenResp.getBody());
        }
        return ticketResp;
    }
}
