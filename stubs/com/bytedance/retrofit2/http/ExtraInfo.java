// Stand-in for the maker's retrofit fork: an object attached to the request, readable by interceptors through Request.tag.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtraInfo {
}
