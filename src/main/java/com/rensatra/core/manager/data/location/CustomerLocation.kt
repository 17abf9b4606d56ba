package com.rensatra.core.manager.data.location

/**
 * A saved location of a customer, with the charge and promise time (in ms) of the branch that
 * serves it.
 */
data class CustomerLocation(
    val id: String,
    val name: String,
    val address: String,
    val branchId: String,
    val deliveryCharge: Double,
    val promiseTime: Long
)
