// Stand-in for the push SDK's signal report settings (com.bytedance.push.settings.signal.sync), absent from the tree.
package com.bytedance.push.settings.signal.sync;

public class SignalReportConfig {
}
