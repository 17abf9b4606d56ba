package com.rensatra.core.manager.ui.createorder.exception

/** The inquiry has no phone. */
class BadCustomerPhoneException : RuntimeException()
