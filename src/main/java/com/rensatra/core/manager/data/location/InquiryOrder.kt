/*
 * Record of one order inquiry: the customer, the location, brand and branch, the price, the
 * payment method and two integer time values.
 */
package com.rensatra.core.manager.data.location

data class InquiryOrder(
    val customerPhone: String,
    val customerName: String,
    val nonArabicCustomer: Boolean,
    val location: InquiryLocationType,
    val brand: String,
    val branch: String,
    val orderNumber: String,
    val orderPrice: Double,
    val paymentMethod: PaymentMethod,
    val preparationTime: Int,
    val promiseTime: Int,
)
