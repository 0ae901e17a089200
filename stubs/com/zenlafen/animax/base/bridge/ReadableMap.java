// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): a read-only map crossing the JNI bridge.
package com.zenlafen.animax.base.bridge;

public interface ReadableMap {
  Object get(Object key);
}
