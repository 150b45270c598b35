/*
 * Envelope that wraps a single Notes under data, alongside a success flag and a message.
 */
package com.welritix.model

import com.squareup.moshi.Json

class NotesResponseObj {
    @Json(name = "success")
    var success: Boolean?=true

    @Json(name = "message")
    var message: String?=""

    @Json(name = "data")
    var results: Notes=Notes()
}
