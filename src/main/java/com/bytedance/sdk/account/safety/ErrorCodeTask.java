/*
 * Holds one error-code handling task as a plain mutable value: an error code, a handling type from
 * the TYPE_ constants, and two optional strings. Constructors fill progressively more fields, and
 * setters can change any of them afterwards. Nothing checks that the type is one of the defined
 * constants. This class never reads the KEY_ strings or page names itself; they are constants for
 * callers.
 */
package com.bytedance.sdk.account.safety;

/**
 * 通用错误码解决方案的一个统一封装
 */
public class ErrorCodeTask {
    /**
     * toast提醒
     */
    public static final int TYPE_TOAST = 2;
    /**
     * 告警提醒
     */
    public static final int TYPE_WARN = 1;
    /**
     * Scheme跳转
     */
    public static final int TYPE_SCHEMA = 3;
    /**
     * 原生页面跳转，和<p>
     * login_account_suspension 封号页面<p>
     * login_device_suspension 封设备页面<p>
     * force_update 强更提醒页面<p>
     * voice_dialog 语音验证dialog<p>
     * sms_verify_dialog 短信验证dialog<p>
     * 其中一个配套使用<p>
     */
    public static final int TYPE_PAGE = 4;

    /**
     * Defaults to 0 with the no-argument constructor, and no value is reserved to mean unset.
     */
    private int mErrorCode;
    /**
     * Meant to be TYPE_WARN, TYPE_TOAST, TYPE_SCHEMA or TYPE_PAGE, but any int is accepted; it is
     * 0 when never set.
     */
    private int mType;
    /**
     * Null when the object is built with the no-argument or two-argument constructor.
     */
    private String mInfo;
    /**
     * Only the four-argument constructor or setDetail fills this; otherwise it stays null.
     */
    private String mDetail;

    public static final String PAGE_LOGIN_ACCOUNT_SUSPENSION = "login_account_suspension";
    public static final String PAGE_LOGIN_DEVICE_SUSPENSION = "login_device_suspension";
    public static final String PAGE_ACCOUNT_LOCK = "account_lock";
    public static final String SMS_VERIFY_DIALOG = "sms_verify_dialog";
    public static final String VOICE_DIALOG = "voice_dialog";

    public static final String PAGE_MULTI_ACCOUNT_CHOOSE = "multi_account_choose";
    public static final String PAGE_FORCE_UPDATE = "force_update";

    public static final String KEY_TYPE = "type";
    public static final String KEY_INFO = "info";
    public static final String KEY_DETAIL = "detail";

    public ErrorCodeTask() {
    }

    public ErrorCodeTask(int errorCode, int type) {
        this.mErrorCode = errorCode;
        this.mType = type;
    }

    public ErrorCodeTask(int errorCode, int type, String info) {
        this.mErrorCode = errorCode;
        this.mType = type;
        this.mInfo = info;
    }

    public ErrorCodeTask(int errorCode, int type, String info, String detail) {
        this.mErrorCode = errorCode;
        this.mType = type;
        this.mInfo = info;
        this.mDetail = detail;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setDetail(String detail) {
        this.mDetail = detail;
    }

    public String getDetail() {
        return mDetail;
    }

    @Override
    public String toString() {
        // A null info or detail prints as the word null inside the quotes, for example
        // mInfo='null'.
        return "ErrorCodeTask{" +
                "mErrorCode=" + mErrorCode +
                ", mType=" + mType +
                ", mInfo='" + mInfo + '\'' +
                ", mDetail='" + mDetail + '\'' +
                '}';
    }
}
