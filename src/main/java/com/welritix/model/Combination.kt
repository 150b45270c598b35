/*
 * Moshi mapping of a combination record: a numeric id and its name, both nullable.
 */
package com.welritix.model

import com.squareup.moshi.Json

class Combination {
    @Json(name = "id")
    var id: Int? = 0

    @Json(name = "combination_name")
    var combinationName: String? = ""
}
