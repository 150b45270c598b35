/*
 * Moshi model for an error body with a message and a description array.
 */
package com.welritix.entities

import com.squareup.moshi.Json

class ResponseError {
    @Json(name = "message")
    var message: String = ""

    @Json(name = "description")
    var description = arrayOf<String>()
}
