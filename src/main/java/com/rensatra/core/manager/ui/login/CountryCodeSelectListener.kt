/*
 * Takes the item id of each chosen country code menu entry and passes it unchanged to the view
 * model.
 */
package com.rensatra.core.manager.ui.login

import io.reactivex.functions.Consumer

internal class CountryCodeSelectListener(private val viewModel: LoginViewModel)
        : Consumer<Int> {

    override fun accept(itemId: Int) {
        viewModel.selectCountryCode(itemId)
    }
}
