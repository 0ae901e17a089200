/*
 * Holds the collect module's fixed values. StatusCode's SUCCESS (0) and FAILED (-1) are boxed
 * Integers, so compare them with equals.
 */
package com.bytedance.badger.collect.impl.constants;

/** Constants of the collect module. */
public final class Constants {
    private Constants() {
    }

    /** Result codes of a pseudo-code run. */
    public static final class StatusCode {
        public static final Integer SUCCESS = 0;
        public static final Integer FAILED = -1;

        private StatusCode() {
        }
    }
}
