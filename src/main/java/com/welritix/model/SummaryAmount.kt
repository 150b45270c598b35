/*
 * A single amount figure, which is 0.0 when the JSON leaves it out.
 */
package com.welritix.model

import com.squareup.moshi.Json

class SummaryAmount {
    @Json(name = "amount")
    var amount: Double? = 0.0
}
