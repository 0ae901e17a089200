/*
 * Contract for encrypting a raw byte array under a caller-chosen integer key mode.
 */
package com.bytedance.tobshadow.mpaas;

public interface IEncryptor {
    public byte[] encrypt(byte[] raw, int keyMode);
}
