/*
 * Plain data holder whose four public string fields Gson maps to and from the snake_case JSON keys
 * named in their annotations.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import com.google.gson.annotations.SerializedName;

public class CarrierObject {
    /**
     * 开放平台上申请的 v id
     */
    @SerializedName("provider_app_id")
    public String providerAppId;

    @SerializedName("from")
    public String from;

    @SerializedName("token")
    public String token;

    @SerializedName("mask_phone_number")
    public String maskPhoneNumber;


}
