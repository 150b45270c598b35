package com.welritix.entities;

import com.squareup.moshi.Json;

// status 7001: the content needs a subscription to the named plan type

public class SubscriptionRequired {
    int status;
    String message;
    /**
     * Null when the error body lacks subscription_plan; check status 7001 first.
     */
    @Json(name = "subscription_plan")
    String subscriptionPlan;


    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSubscriptionPlan() {
        return subscriptionPlan;
    }

}
