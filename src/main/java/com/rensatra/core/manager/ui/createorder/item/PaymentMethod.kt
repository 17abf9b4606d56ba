package com.rensatra.core.manager.ui.createorder.item

/** The payment method chosen in the form. */
enum class PaymentMethod {
    /**
     * Entry names appear in the submitted inquiry, as the tests expect, so renaming one changes
     * what is sent.
     */
    CASH,
    CARD,
    PREPAID
}
