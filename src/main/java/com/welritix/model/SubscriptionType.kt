/*
 * Moshi mapping of a subscription type: numeric id, type code and display title, all nullable.
 */
package com.welritix.model

import com.squareup.moshi.Json

class SubscriptionType {
    @Json(name = "id")
    var id: Int? = 0

    @Json(name = "sub_type_code")
    var subTypeCode: String? = ""

    @Json(name = "title")
    var title: String? = ""

}
