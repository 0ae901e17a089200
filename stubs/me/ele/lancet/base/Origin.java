// Stand-in for Lancet's Origin (me.ele.lancet.base), a build-time weaver not served by any registry: the
// weaver replaces these calls with the hooked original; unwoven, there is no original to call.
package me.ele.lancet.base;

public final class Origin {

    public static Object call() {
        throw new UnsupportedOperationException("Origin.call() runs only in code woven by Lancet");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Origin.callVoid() runs only in code woven by Lancet");
    }
}
