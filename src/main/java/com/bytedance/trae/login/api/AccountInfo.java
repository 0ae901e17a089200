/*
 * Holds an account's identity as the login module reports it. The user id, account type, tenant
 * fields, email and login platform are fixed at construction; screen name, avatar, phone number
 * and product type are set only by the longest constructor. The shorter constructors chain into
 * the six-argument one, leaving the display fields as empty strings and product type 0. isLogin
 * derives the signed-in state from the user id alone.
 */
package com.bytedance.trae.login.api;

/** The signed-in account as the login module reports it. */
public class AccountInfo {
    private final String userId;
    private final AccountType accountType;
    private final String tenantId;
    private final String tenantName;
    private final String email;
    private final String loginPlatform;
    /**
     * These empty defaults hold only for the shorter constructors; the ten-argument one stores
     * whatever it is given, null included.
     */
    private String screenName = "";
    private String avatarUrl = "";
    private String phoneNumber = "";
    private int productType;

    public AccountInfo(String userId, AccountType accountType, String tenantId, String tenantName, String email) {
        // Delegates with an empty login platform.
        this(userId, accountType, tenantId, tenantName, email, "");
    }

    public AccountInfo(String userId, AccountType accountType, String tenantId, String tenantName, String email,
            String loginPlatform) {
        this.userId = userId;
        this.accountType = accountType;
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        this.email = email;
        this.loginPlatform = loginPlatform;
    }

    public AccountInfo(String userId, AccountType accountType, String tenantId, String tenantName, String email,
            String loginPlatform, String screenName, String avatarUrl, String phoneNumber, int productType) {
        this(userId, accountType, tenantId, tenantName, email, loginPlatform);
        this.screenName = screenName;
        this.avatarUrl = avatarUrl;
        this.phoneNumber = phoneNumber;
        this.productType = productType;
    }

    public String getUserId() {
        return userId;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getEmail() {
        return email;
    }

    /** The platform the account signed in with ("phone", "douyin", "bytecloud" …). */
    public String getLoginPlatform() {
        return loginPlatform;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The enterprise tenant's product type; 0 when there is none. */
    public int getProductType() {
        return productType;
    }

    /** Whether this is a signed-in account. */
    public boolean isLogin() {
        // A null or empty user id means not signed in, whatever the other fields hold; for
        // example, userId "" gives false.
        return userId != null && !userId.isEmpty();
    }
}
