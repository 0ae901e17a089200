package com.bytedance.trae.login.api;

/** The signed-in account as the login module reports it. */
public class AccountInfo {
    private final String userId;
    private final AccountType accountType;
    private final String tenantId;
    private final String tenantName;
    private final String email;

    public AccountInfo(String userId, AccountType accountType, String tenantId, String tenantName, String email) {
        this.userId = userId;
        this.accountType = accountType;
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        this.email = email;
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
}
