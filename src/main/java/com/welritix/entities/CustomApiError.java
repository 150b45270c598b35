package com.welritix.entities;

// an error the server describes with its own status code, such as 5100 for a payment it refused

public class CustomApiError {
    int status;
    /**
     * May be null; Utils.errorMessage then uses the HTTP status line.
     */
    String message;


    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
