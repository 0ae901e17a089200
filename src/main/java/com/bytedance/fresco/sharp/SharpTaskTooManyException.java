/*
 * Checked exception that carries a message and an integer code, which callers read through
 * getCode.
 */
package com.bytedance.fresco.sharp;

public class SharpTaskTooManyException extends Exception {
    public static final int SHARP_TASK_TOO_MANY = -200000;

    /**
     * Stays -1 unless the code-taking constructor sets it; the other two constructors leave it
     * unchanged.
     */
    private int mCode = -1;

    public SharpTaskTooManyException() {
        super();
    }

    public SharpTaskTooManyException(String message) {
        super(message);
    }

    public SharpTaskTooManyException(int code,String message) {
        super(message);
        mCode = code;
    }

    public int getCode() { return mCode; }
}
