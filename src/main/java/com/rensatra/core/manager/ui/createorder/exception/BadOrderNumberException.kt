package com.rensatra.core.manager.ui.createorder.exception

/** The order number is missing or blank. */
class BadOrderNumberException : RuntimeException()
