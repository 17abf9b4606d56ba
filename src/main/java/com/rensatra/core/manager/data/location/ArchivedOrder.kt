/*
 * An archived order with its prices and times; its status is either delivered or cancelled,
 * nothing else.
 */
package com.rensatra.core.manager.data.location

data class ArchivedOrder(
    val archiveTime: Long,
    val orderNumber: String,
    val orderStatus: OrderStatus,
    val customerName: String,
    val customPrice: Double,
    val deliveryCharge: Double,
    val timeOfOrder: Long
) {
    enum class OrderStatus {
        DELIVERED,
        CANCELLED
    }
}
