/*
 * Moshi model of registration validation errors: name, email and password message arrays, empty by
 * default.
 */
package com.welritix.entities

import com.squareup.moshi.Json

class RegistrationError {
    @Json(name = "name")
    var name = arrayOf<String>()

    @Json(name = "email")
    var email = arrayOf<String>()

    @Json(name = "password")
    var password = arrayOf<String>()
}
