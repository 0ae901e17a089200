/*
 * A checked exception that carries only a message, with no cause.
 */
package com.bytedance.badger.collect.impl.network;

/** An HTTP failure that CommonUtils.http passes on to its caller instead of a failed response. */
public class RangersHttpException extends Exception {
    public RangersHttpException(String message) {
        super(message);
    }
}
