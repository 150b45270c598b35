/*
 * Generic Moshi page wrapper that adds status, message and description to the previous/next links
 * and results.
 */
package com.welritix.model

import com.squareup.moshi.Json

class APIResponseObj2<T> {
    @Json(name = "previous")
    var previousPage: String? = ""

    @Json(name = "next")
    var nextPage: String? = ""

    @Json(name = "status")
    var status: Int? = 0

    /**
     * Defaults to the text None rather than null when the key is absent, and description does the
     * same.
     */
    @Json(name = "message")
    var message: String? = "None"

    @Json(name = "description")
    var description: String? = "None"

    @Json(name = "results")
    var results: List<T> = ArrayList()
}
