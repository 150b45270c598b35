/*
 * Subscription plan name paired with its list of SubscriptionPrice entries, read through Moshi.
 */
package com.welritix.model

import com.squareup.moshi.Json

class SubscriptionPlan {
    @Json(name = "subscription")
    var subPlan: String? = ""

    @Json(name = "prices")
    var prices: List<SubscriptionPrice> = ArrayList<SubscriptionPrice>()
}
