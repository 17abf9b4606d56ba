/*
 * Turns any click on its view into a request for the view model to show the country code menu.
 */
package com.rensatra.core.manager.ui.login

import android.view.View

internal class CountryCodeClickListener(private val viewModel: LoginViewModel)
        : View.OnClickListener {

    override fun onClick(view: View?) {
        viewModel.showCountryCodeMenu()
    }
}
