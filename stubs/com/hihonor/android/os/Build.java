// Stand-in for the Honor device SDK's build info: this host is no Honor (MagicOS) device, so its SDK level is 0.
package com.hihonor.android.os;

public class Build {
    public static class VERSION {
        public static final int MAGIC_SDK_INT = 0;
    }
}
