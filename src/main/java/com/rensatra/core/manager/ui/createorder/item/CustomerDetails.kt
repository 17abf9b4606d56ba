package com.rensatra.core.manager.ui.createorder.item

/** The customer's name: typed for a new customer, or the stored one of a found customer. */
sealed class CustomerDetails {
  /**
   * Both kinds expose the name, so callers read it without checking which kind it is.
   */
  abstract val name: String
}

data class EditableCustomerNameData(override val name: String) : CustomerDetails()

data class CustomerNameModel(override val name: String) : CustomerDetails()
