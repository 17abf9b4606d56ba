package com.rensatra.core.manager.ui.createorder.exception

/** The order price is missing or not a number. */
class BadPriceAmountException : RuntimeException()
