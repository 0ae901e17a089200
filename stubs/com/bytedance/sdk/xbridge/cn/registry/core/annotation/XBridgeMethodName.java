// Stand-in for the maker's JS-bridge registry: the name of a bridge method and the keys of its
// params and results.
package com.bytedance.sdk.xbridge.cn.registry.core.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XBridgeMethodName {
    String name();

    String[] params() default {};

    String[] results() default {};
}
