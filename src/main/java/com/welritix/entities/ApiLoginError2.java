package com.welritix.entities;

import java.util.List;
import java.util.Map;

// this handles errors on the login api which are backend generated errors

public class ApiLoginError2 {
    /**
     * Top-level message from the login error body; may be null if absent.
     */
    String message;
    Map<String, List<String>> errors;


    public String getMessage(){
        return message;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }

}
