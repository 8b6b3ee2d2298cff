/*
 * A read-only member record. The SerializedName keys map the API's snake_case names onto the
 * fields.
 */
package com.rentalor.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * A member as the CMS API returns it after login, profile update or order update.
 */
public class User {
    /**
     * userId and apiKey go together with every authenticated Z1Service call these fragments make:
     * addOrder, updateOrder and updateProfile.
     */
    @SerializedName("user_id")
    private int userId;
    @SerializedName("api_key")
    private String apiKey;
    private String name;
    private String mobile;
    private String email;
    /** 1 for a premium member, who may watch every video. */
    private int premium;

    public int getUserId() {
        return userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public int getPremium() {
        return premium;
    }
}
