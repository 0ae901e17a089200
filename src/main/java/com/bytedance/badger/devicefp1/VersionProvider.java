/*
 * A single getter, so any error type can expose its code to ErrorFormatter.
 */
package com.bytedance.badger.devicefp1;

/** An error that carries the version (error code) ErrorFormatter reports for it. */
public interface VersionProvider {
    int getVersion();
}
