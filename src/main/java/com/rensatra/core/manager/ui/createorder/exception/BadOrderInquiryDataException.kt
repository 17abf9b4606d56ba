package com.rensatra.core.manager.ui.createorder.exception

/** A value the inquiry needs is missing. */
class BadOrderInquiryDataException : RuntimeException()
