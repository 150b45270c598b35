package com.welritix.entities;

import com.squareup.moshi.Json;

// status 7002: the user has a subscription for this content that is not paid yet

public class PaymentRequired {
    int status;
    String message;
    /**
     * Null when the error body lacks subscription_code; check status 7002 first.
     */
    @Json(name = "subscription_code")
    String subscriptionCode;


    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

}
