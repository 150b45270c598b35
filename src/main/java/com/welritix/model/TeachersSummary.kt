/*
 * Payment summary for one teacher that combines identity with paid, unpaid and total SummaryAmount
 * figures.
 */
package com.welritix.model

import com.squareup.moshi.Json

class TeachersSummary {
    /**
     * Non-null with an empty default, unlike the nullable payment fields.
     */
    @Json(name = "teachers_obj")
    var teachersObj: TeachersObj = TeachersObj()

    @Json(name = "paid_payment")
    var paidPayment: SummaryAmount? = SummaryAmount()

    @Json(name = "unpaid_payment")
    var unPaidPayment: SummaryAmount? = SummaryAmount()

    @Json(name = "total_payment")
    var totalPayment: SummaryAmount? = SummaryAmount()
}
