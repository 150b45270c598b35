/*
 * Reply to addSubscription, holding the new subscription's code.
 */
package com.welritix.model

import com.squareup.moshi.Json

class AddedSubscription {
    @Json(name = "subscription_code")
    var subscriptionCode: String? = ""
}
