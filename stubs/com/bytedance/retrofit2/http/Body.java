// Stand-in for the maker's retrofit fork: the request body parameter (TypedOutput as is, anything else as Gson JSON).
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
}
