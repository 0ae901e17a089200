/*
 * Declares the two pseudo-code requests. Only the token request takes a Network to bind to; each
 * takes query params, a body map and the method to send with.
 */
package com.bytedance.badger.collect.impl.network.interfaces;

import android.net.Network;

import com.bytedance.badger.collect.impl.constants.NetworkMethodEnum;
import com.bytedance.badger.collect.impl.model.TTResponse;

import java.util.Map;

/** The requests of the mobile pseudo-code flow. */
public interface INetWorkService {
    TTResponse fetchMobilePseudoCodeSign(String baseUrl, Map<String, String> params, NetworkMethodEnum method, Map<String, String> body) throws Exception;

    TTResponse fetchMobilePseudoCodeToken(Network network, String baseUrl, Map<String, String> params, NetworkMethodEnum method, Map<String, String> body) throws Exception;
}
