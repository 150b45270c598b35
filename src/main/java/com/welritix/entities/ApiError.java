package com.welritix.entities;

import java.util.List;
import java.util.Map;

// this handles any api error such as wrong password or the email exists but the type is having a fixed format

public class ApiError {
    /**
     * Boxed so a response without the field is left null rather than false.
     */
    Boolean success;
    /**
     * Field errors keyed by field name, each holding one or more messages.
     */
    Map<String, List<String>> message;


    public Boolean getSuccessMsg() {
        return success;
    }

    public Map<String, List<String>> getErrors() {
        return message;
    }

}
