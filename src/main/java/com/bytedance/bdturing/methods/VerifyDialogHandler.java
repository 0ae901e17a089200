package com.bytedance.bdturing.methods;

/**
 * The bridge handler of a verification shown as a dialog-sized screen.
 */
public abstract class VerifyDialogHandler implements IVerifyInnerHandler {
}
