/*
 * Moshi mapping of one note: id, topic name, author, thumbnail, body text read from notes_detail,
 * and an error message string.
 */
package com.welritix.model

import com.squareup.moshi.Json

class Notes {
    @Json(name = "id")
    var id: Int? = 0

    @Json(name = "topic_name")
    var topicName: String? = ""

    @Json(name = "author")
    var author: String = ""

    @Json(name = "thumbnail")
    var thumbnail: String? = ""

    @Json(name = "notes_detail")
    var notes: String = ""

    @Json(name = "errormsg")
    var errorMsg: String = ""



}
