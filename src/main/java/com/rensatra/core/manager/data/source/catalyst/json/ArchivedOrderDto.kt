/*
 * Gson form of an archived order: SerializedName maps snake_case keys to fields, and status stays
 * a raw Int rather than ArchivedOrder's enum.
 */
package com.rensatra.core.manager.data.source.catalyst.json

import com.google.gson.annotations.SerializedName

data class ArchivedOrderDto(
    @SerializedName("archive_time") val archiveTime: Long,
    @SerializedName("order_number") val orderNumber: String,
    val status: Int,
    @SerializedName("customer_name") val customerName: String,
    @SerializedName("custom_price") val customPrice: Double,
    @SerializedName("delivery_charge") val deliveryCharge: Double,
    @SerializedName("time_of_order") val timeOfOrder: Long
)
