/*
 * Names the two request methods; INetWorkService's calls choose GET or POST by it.
 */
package com.bytedance.badger.collect.impl.constants;

/** HTTP methods the collect module sends. */
public enum NetworkMethodEnum {
    GET,
    POST
}
