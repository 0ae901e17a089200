package com.bytedance.memory.common;

/**
 * Description: define global value for MemoryWidget.
 */

public class MemoryWidgetGlobal {
    // MemoryWidget data will be saved in this path.
    public final static String MEMORY_DIR_NAME = "memory";
    public final static String WIDGET_DIR_NAME = "memorywidget2";
    public final static String OLD_WIDGET_DIR_NAME = "memorywidget";
    public final static String OLD2_WIDGET_DIR_NAME = "memorywidgets";
    public final static String WIDGET_SHRINK_NAME = "shrink";
    public final static String WIDGET_CACHE_NAME = "cache";
    /**
     * The product is computed as an int, giving 86,400,000, which fits before widening to long.
     * Larger factors would need a long literal to avoid overflow.
     */
    public final static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public final static String ACTION_RESULT_MEMORY_WIDGET = "Result_MemoryWidget";
    // Use this key to carry the information.
    public final static String KEY_ANALYSE_RESULT = "MemoryAnalyseResult";
    public static boolean DEBUG = false;
}
