/*
 * Account kinds reported through AccountInfo.getAccountType; UNKNOWN covers any other account.
 */
package com.bytedance.trae.login.api;

/** Kinds of account: a consumer account, an enterprise (to-business) account, an internal account, or none known. */
public enum AccountType {
    TOC,
    TOB,
    BYTEDANCE,
    UNKNOWN,
}
