/*
 * Moshi-mapped page wrapper holding previous and next links plus a generic results list, all with
 * defaults.
 */
package com.welritix.model

import com.squareup.moshi.Json

class APIResponseObj<T> {
    @Json(name = "previous")
    var previousPage: String? = ""

    @Json(name = "next")
    var nextPage: String? = ""

    @Json(name = "results")
    var results: List<T> = ArrayList()
}
