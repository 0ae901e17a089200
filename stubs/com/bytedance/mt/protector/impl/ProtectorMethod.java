// Stand-in for the crash-protector SDK's marker of protected methods (com.bytedance.mt.protector.impl).
package com.bytedance.mt.protector.impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ProtectorMethod {
    Class<? extends Throwable>[] exceptions();
}
