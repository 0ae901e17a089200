/*
 * Carries an operation's outcome as a status code, an error message, a data string and a flag for
 * SIM card listening. Callers build it through success or failed, which take the code from
 * Constants.StatusCode and put an empty string in whichever of message or data does not apply.
 */
package com.bytedance.badger.collect.impl.pseudo.model;

import com.bytedance.badger.collect.impl.constants.Constants;

public class PseudoCodeResult {
    /**
     * Starts at -1, but every constructor overwrites it, so -1 remains only if a caller passes it
     * in.
     */
    public Integer errorCode = -1;
    public String errorMsg;
    public String data;
    public boolean enableSimCardListen = false;

    private PseudoCodeResult(Integer errorCode, String errorMsg, String data) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public PseudoCodeResult(Integer errorCode, String errorMsg, String data, boolean enableSimCardListen) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
        this.enableSimCardListen = enableSimCardListen;
    }

    public static PseudoCodeResult success(String data) {

        return new PseudoCodeResult(Constants.StatusCode.SUCCESS, "", data);
    }

    public static PseudoCodeResult failed(String error) {

        return new PseudoCodeResult(Constants.StatusCode.FAILED, error, "");
    }

    public static PseudoCodeResult failed(String error, boolean enableSimCardListen) {

        return new PseudoCodeResult(Constants.StatusCode.FAILED, error, "", enableSimCardListen);
    }

    @Override
    public String toString() {
        return "PseudoCodeResult{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", data='" + data + '\'' +
                ", enableSimCardListen=" + enableSimCardListen +
                '}';
    }
}
