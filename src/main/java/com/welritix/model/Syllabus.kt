package com.welritix.model

import com.squareup.moshi.Json

/**
 * Path is an absolute link to the syllabus document.
 */
class Syllabus {
    @Json(name = "title")
    var title: String? = ""

    /**
     * Keeps "" when path is absent; check before opening it.
     */
    @Json(name = "path")
    var path: String? = ""
}
