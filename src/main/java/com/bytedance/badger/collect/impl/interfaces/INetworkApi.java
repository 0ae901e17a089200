/*
 * Declares GET and POST with raw header maps; POST takes its body as a map, and neither throws a
 * checked exception.
 */
package com.bytedance.badger.collect.impl.interfaces;

import com.bytedance.badger.collect.impl.model.TTResponse;

import java.util.Map;

/**
 * Plain HTTP requests of the collect module, over the default network.
 */
public interface INetworkApi {
    TTResponse get(String url, Map headers);

    TTResponse post(String url, Map headers, Map body);
}
