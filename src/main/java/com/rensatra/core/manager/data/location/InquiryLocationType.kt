/*
 * Root of the closed set of location forms an InquiryOrder carries.
 */
package com.rensatra.core.manager.data.location

sealed class InquiryLocationType
