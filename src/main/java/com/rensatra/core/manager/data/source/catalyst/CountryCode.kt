package com.rensatra.core.manager.data.source.catalyst

/**
 * The calling codes of the supported countries, equal to the country_code_* strings.
 */
internal object CountryCode {
    /**
     * Digits only, with no plus sign and no leading zeros.
     */
    const val CALLING_CODE_SAUDI_ARABIA = "966"
    const val CALLING_CODE_KUWAIT = "965"
    const val CALLING_CODE_EMIRATES = "971"
}
