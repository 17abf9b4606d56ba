package com.rensatra.core.manager.ui.createorder.exception

/** The customer name is missing or blank. */
class BadCustomerNameException : RuntimeException()
