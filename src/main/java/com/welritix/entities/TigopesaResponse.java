package com.welritix.entities;

import com.squareup.moshi.Json;

// status 2200 with the page where the user completes a TigoPesa payment

public class TigopesaResponse {
    int status;
    String message;
    /**
     * Null when the reply has no redirect_url; check status 2200 first.
     */
    @Json(name = "redirect_url")
    String redirectUrl;


    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

}
