/*
 * Moshi mapping of a topic reference: id and topic name, both nullable.
 */
package com.welritix.model

import com.squareup.moshi.Json

class Topic {
    @Json(name = "id")
    var id: Int?=0

    @Json(name = "topic_name")
    var topicName: String?=""
}
