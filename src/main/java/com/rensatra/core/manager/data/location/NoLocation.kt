/*
 * Singleton location variant with no fields, compared by identity.
 */
package com.rensatra.core.manager.data.location

object NoLocation : InquiryLocationType()
