package com.welritix.entities;

// status 2200 when the subscription was cancelled

public class CancelSubscription {
    /**
     * Stays 0 when the reply has no status key; compare with 2200.
     */
    int status;


    public int getStatus() {
        return status;
    }

}
