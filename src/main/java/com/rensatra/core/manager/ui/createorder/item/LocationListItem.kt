package com.rensatra.core.manager.ui.createorder.item

/** A row of the neighborhoods dialog. */
data class LocationListItem(
    val id: String,
    val name: String,
    val description: String,
    val deliveryCharge: String,
    val promiseTime: String
)
