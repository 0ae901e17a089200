// Stand-in for the plugin framework's hidden-API helper (com.bytedance.mira), which the tree does
// not hold. The host here places no hidden-API restrictions on the app, so there is nothing to lift.
package com.bytedance.mira.plugin.hook.flipped;

public final class Flipped {
    private Flipped() {
    }

    public static void invokeHiddenApiRestrictions() {
    }
}
