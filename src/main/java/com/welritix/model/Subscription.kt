/*
 * One subscription as returned by getSubscription, with its code, plan type, price, duration, date
 * range, status and payment flag.
 */
package com.welritix.model

import com.squareup.moshi.Json

/**
 * Dates come as yyyy-MM-dd; status is "pending", "active" or "expired".
 */
class Subscription {
    @Json(name = "subscription_code")
    var subscriptionCode: String? = ""

    @Json(name = "subscription_type")
    var subscriptionType: String? = ""

    @Json(name = "price")
    var price: Double? = 0.0

    @Json(name = "duration")
    var duration: String? = ""

    @Json(name = "start_date")
    var startDate: String? = ""

    @Json(name = "end_date")
    var endDate: String? = ""

    @Json(name = "status")
    var status: String? = ""

    /**
     * Pins the Java getter name, so Java callers call getIsPaid() instead of the default isPaid().
     */
    @get:JvmName("getIsPaid")
    @Json(name = "is_paid")
    var isPaid: Boolean? = false
}
