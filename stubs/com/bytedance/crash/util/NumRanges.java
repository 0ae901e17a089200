// Stand-in for the crash SDK's range bucketing helper (com.bytedance.crash.util.NumRanges), absent
// from the tree: names the range of ascending bounds a value falls in, with the unit appended.
package com.bytedance.crash.util;

public class NumRanges {
    private final String mUnit;
    private Long[] mBounds = new Long[0];

    public NumRanges(String unit) {
        mUnit = unit;
    }

    public void set(Long[] bounds) {
        mBounds = bounds;
    }

    /** "16-32MB" for 20 with bounds 0,16,32,...; "<0MB" below the first bound, ">=8192MB" from the last. */
    public String get(long value) {
        if (mBounds.length == 0 || value < mBounds[0]) {
            return "<" + (mBounds.length == 0 ? 0 : mBounds[0]) + mUnit;
        }
        for (int i = 1; i < mBounds.length; i++) {
            if (value < mBounds[i]) {
                return mBounds[i - 1] + "-" + mBounds[i] + mUnit;
            }
        }
        return ">=" + mBounds[mBounds.length - 1] + mUnit;
    }
}
