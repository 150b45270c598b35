/*
 * Subject as returned by the subjects endpoints, with a numeric id and a display name.
 */
package com.welritix.model

import com.squareup.moshi.Json

class Subject {
    @Json(name = "id")
    var id: Int? = 0

    @Json(name = "subject_name")
    var subjectName: String? = ""
}
