/*
 * A generic interface that supplies a value of type T on request.
 */
package com.bytedance.sdk.account.iface

interface IGetter<T> {
    fun getValue(): T
}
