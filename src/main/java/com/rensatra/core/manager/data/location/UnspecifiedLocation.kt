/*
 * A second field-less singleton location variant, distinct from NoLocation.
 */
package com.rensatra.core.manager.data.location

object UnspecifiedLocation : InquiryLocationType()
