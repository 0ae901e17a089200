// Stand-in for the maker's retrofit fork: the request body is multipart/form-data built from the @PartMap parts.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Multipart {
}
