// Stand-in for the maker's settings SDK: gives the registered APM "ensure" reporter, if any.
package com.bytedance.news.common.settings.internal;

import com.bytedance.services.apm.api.IEnsure;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

public class IEnsureWrapper {
    public static IEnsure getInstance() {
        return ServiceManager.get().getService(IEnsure.class);
    }
}
