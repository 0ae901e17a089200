/*
 * Verifies an app by comparing a caller-supplied MD5 fingerprint with the MD5 of each signing
 * certificate the PackageManager reports for a package. getMd5Signs builds the hex list that
 * validateSign scans, and packageSignature joins such a list with commas. A null list stands for
 * an empty name, an unknown package or no reported signatures.
 */
package com.bytedance.sdk.account.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名校验工具类
 */
public class SignatureUtils {

    public static boolean validateSign(Context context, String pkgName, String signature) {
        if (!TextUtils.isEmpty(pkgName)
                && !TextUtils.isEmpty(signature)
                && (context != null)) {
            List<String> signs = getMd5Signs(context, pkgName);
            if (signs != null && signs.size() > 0) {
                for (String sign : signs) {
                    // equalsIgnoreCase lets an uppercase fingerprint match the lowercase hex from
                    // Md5Utils; one matching certificate is enough to return true.
                    if (signature.equalsIgnoreCase(sign)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据包名，获取该应用的md5格式签名
     */
    public static List<String> getMd5Signs(Context context, String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // 检查存在的包.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            List<String> signatures = new ArrayList<String>();
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // Each certificate's encoded bytes are hashed, giving one lowercase hex entry
                    // per signature in the order the package reports them.
                    String sign = Md5Utils.hexDigest(signature.toByteArray());
                    signatures.add(sign);
                }
                return signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // validateSign treats this null the same as an empty list, as no match.
            return null;
        }
        return null;
    }

    /**
     * 返回用,分开的字符串
     */
    public static String packageSignature(List<String> signs) {
        if (signs == null || signs.isEmpty()) {
            return null;
        }
        String tag = ",";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < signs.size(); i++) {
            // The separator goes before every element except the first, so ["ab", "cd"] becomes
            // "ab,cd" with no trailing comma.
            if (i != 0) {
                sb.append(tag);
            }
            sb.append(signs.get(i));
        }
        return sb.toString();
    }

}
