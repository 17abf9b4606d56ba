/*
 * The three payment methods an InquiryOrder can name.
 */
package com.rensatra.core.manager.data.location

enum class PaymentMethod {
    CASH,
    CARD,
    PREPAID
}
