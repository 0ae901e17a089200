/*
 * Generic over the result type; PseudoCodeManager calls onComplete once per request.
 */
package com.bytedance.badger.collect.impl.pseudo.interfaces;

/** Receives the result of one mobile pseudo-code run. */
public interface IMobileResultCallback<T> {
    void onComplete(T result);
}
