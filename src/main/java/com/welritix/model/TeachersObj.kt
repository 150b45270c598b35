/*
 * Teacher identity as sent by the server: name and email, both nullable strings.
 */
package com.welritix.model

import com.squareup.moshi.Json

class TeachersObj {
    @Json(name = "teachers_name")
    var teachersName: String? = ""

    @Json(name = "teachers_email")
    var teachersEmail: String? = ""
}
