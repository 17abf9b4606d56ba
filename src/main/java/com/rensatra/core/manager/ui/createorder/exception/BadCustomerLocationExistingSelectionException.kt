package com.rensatra.core.manager.ui.createorder.exception

/** No saved location of the customer is selected. */
class BadCustomerLocationExistingSelectionException : RuntimeException()
