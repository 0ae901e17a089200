// Stand-in for the maker's APM "ensure" reporter interface (com.bytedance.services.apm.api).
package com.bytedance.services.apm.api;

import java.util.Map;

public interface IEnsure {
    void ensureNotReachHere(String message, Map<String, String> extra);

    void ensureNotReachHere(Throwable throwable, String message);
}
