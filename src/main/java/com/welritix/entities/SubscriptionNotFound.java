package com.welritix.entities;

// status 8000: the subscription the request names does not exist

public class SubscriptionNotFound {
    /**
     * 0 when Utils could not read the body; compare with 8000.
     */
    int status;
    String message;


    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
