// Stand-in for the crash-protector SDK's protector kinds (com.bytedance.mt.protector), absent from the tree.
package com.bytedance.mt.protector;

public enum ProtectorType {
    CAST_NUMBER,
    CAST_COLOR
}
