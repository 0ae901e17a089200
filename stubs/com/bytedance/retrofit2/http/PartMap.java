// Stand-in for the maker's retrofit fork: a Map parameter whose entries (field name to TypedOutput) are the parts of a multipart body.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PartMap {
}
