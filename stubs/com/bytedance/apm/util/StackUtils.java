// Stands in for the APM SDK's stack helper: a throwable's stack trace as text.
package com.bytedance.apm.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackUtils {
    public static String getStack(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
