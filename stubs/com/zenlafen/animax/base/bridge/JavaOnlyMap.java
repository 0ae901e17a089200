// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): a map built on the Java side for the JNI bridge.
package com.zenlafen.animax.base.bridge;

import java.util.HashMap;

public class JavaOnlyMap extends HashMap<String, Object> implements ReadableMap {
}
