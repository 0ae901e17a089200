// Stand-in for the crash SDK's file-system helpers (com.bytedance.crash.util.FileSystemUtils), absent from the tree.
package com.bytedance.crash.util;

import java.io.File;
import java.io.IOException;

public class FileSystemUtils {

    /** The file's text, or null when it cannot be read. */
    public static String readUtf8File(File file) {
        try {
            return FileUtils.readFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
