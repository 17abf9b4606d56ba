package com.rensatra.core.manager.data.location

/**
 * One of the customer's saved locations, with the delivery charge of its branch.
 */
data class ExistingLocationRef(val id: String, val deliveryCharge: Double) : InquiryLocationType()
