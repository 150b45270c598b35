/*
 * Holds the fixed base address of the web API, which ends in a slash.
 */
package com.welritix.extras;

public class UrlEndpoints {
    public static final String BASE_URL = "https://mob.learnhub.example/api/";
}
