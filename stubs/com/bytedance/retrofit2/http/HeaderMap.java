// Stand-in for the maker's retrofit fork: a Map parameter whose entries are sent as headers.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface HeaderMap {
}
