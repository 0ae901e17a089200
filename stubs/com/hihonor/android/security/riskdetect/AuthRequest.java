// Stand-in for the Honor device SDK's key-attestation request: holds the nonce, app id and algorithm it is given.
package com.hihonor.android.security.riskdetect;

public class AuthRequest {
    private String nonce;
    private String appId;
    private String alg;

    public void setNonce(String nonce) { this.nonce = nonce; }

    public void setAppId(String appId) { this.appId = appId; }

    public void setAlg(String alg) { this.alg = alg; }
}
