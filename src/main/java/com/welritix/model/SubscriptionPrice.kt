/*
 * One price option of a plan: id, price code, duration label and amount, each nullable with a
 * default.
 */
package com.welritix.model

import com.squareup.moshi.Json

class SubscriptionPrice {
    @Json(name = "id")
    var id: Int?=0

    @Json(name = "sub_price_code")
    var subPriceCode: String?=""

    @Json(name = "sub_duration")
    var subDuration: String?=""

    @Json(name = "sub_price_amount")
    var subPriceAmount: Double?=0.0
}
