package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.data.location.Resource

import io.reactivex.functions.BiFunction

/** Zips [Resource<Int>] (indicating country code) and [Resource<String>] (indicating
 * phone number) into pair. */
internal object CountryCodeAndPhoneZipper :
    BiFunction<Resource<Int>, Resource<String>, Pair<Resource<Int>, Resource<String>>> {

    override fun apply(
        countryCodeResource: Resource<Int>,
        phoneNumberResource: Resource<String>
    ): Pair<Resource<Int>, Resource<String>> {
        // The pair keeps both resources whole, so callers must check each status themselves;
        // neither one is unwrapped here.
        return Pair(countryCodeResource, phoneNumberResource)
    }
}
