/*
 * Moshi model for login validation errors: message arrays keyed email and password.
 */
package com.welritix.entities

import com.squareup.moshi.Json

class LoginError {
    @Json(name = "email")
    var email = arrayOf<String>()

    @Json(name = "password")
    var password = arrayOf<String>()
}
