/*
 * Moshi model for an error body whose only field is a detail string.
 */
package com.welritix.entities

import com.squareup.moshi.Json

class AuthError {
    @Json(name = "detail")
    var detail: String? = null
}
