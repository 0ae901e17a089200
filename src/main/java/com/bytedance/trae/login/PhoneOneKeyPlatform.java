/*
 * Declares four fixed platform constants, one of which is UNKNOWN.
 */
package com.bytedance.trae.login;

public enum PhoneOneKeyPlatform {
    MOBILE,
    TELECOM,
    UNICOM,
    UNKNOWN
}
