/*
 * Lists the crash kinds together with the lowercase names that getName returns for reports.
 */
package com.bytedance.crash;

/** Kind of crash a report or callback is about; the name goes into upload requests. */
public enum CrashType {
    JAVA("java"),
    NATIVE("native"),
    ANR("anr");

    private final String name;

    CrashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
