/*
 * Two boolean queries that an implementation answers for the dialog's local checks.
 */
package com.bytedance.praisedialoglib.depend;

public interface IPraiseDialogLocalConditionConfig {

    boolean isCurDemo();

    boolean isMatchLocalCondition();

}
