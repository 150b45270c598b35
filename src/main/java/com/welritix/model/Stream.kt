/*
 * Stream item with a title, description and thumbnail URL. Keys the JSON omits stay empty strings.
 */
package com.welritix.model

import com.squareup.moshi.Json

class Stream {
    @Json(name = "title")
    var title: String? = ""

    @Json(name = "description")
    var description: String? = ""

    @Json(name = "thumbnail_url")
    var thumbnailUrl: String? = ""
}
