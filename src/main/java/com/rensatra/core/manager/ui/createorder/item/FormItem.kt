package com.rensatra.core.manager.ui.createorder.item

/** A row of the customer locations dialog. */
sealed class FormItem

/**
 * One saved location; the charge and the promise time are kept as display strings.
 */
data class CustomerLocationUiModel(
    val id: String,
    val name: String,
    val address: String,
    val deliveryCharge: String,
    val promiseTime: String
) : FormItem()

/** The "new location" row, always after the saved locations. */
object CustomerLocationAction : FormItem()
