/*
 * Generic paginated response that maps page numbers, page URLs, item range and totals from
 * snake_case keys, with the items in a results list under data.
 */
package com.welritix.model

import com.squareup.moshi.Json

class TResponseModel<T> {
    @Json(name = "current_page")
    var currentPage: Int? = 1

    @Json(name = "first_page_url")
    var firstPageUrl: String? = ""

    @Json(name = "from")
    var from: Int? = 1

    @Json(name = "last_page")
    var lastPage: Int? = 1

    @Json(name = "last_page_url")
    var lastPageUrl: String? = ""

    @Json(name = "next_page_url")
    var nextPageUrl: String? = ""

    @Json(name = "path")
    var path: String? = ""

    /**
     * Until the payload overrides them, the defaults describe page one of twenty items: per_page
     * 20, from 1, to 20 and total 20.
     */
    @Json(name = "per_page")
    var perPage: Int? = 20

    @Json(name = "prev_page_url")
    var previousPageUrl: String? = ""


    @Json(name = "to")
    var to: Int? = 20

    @Json(name = "total")
    var total: Int? = 20

    @Json(name = "data")
    var results: List<T> = ArrayList<T>()

}
