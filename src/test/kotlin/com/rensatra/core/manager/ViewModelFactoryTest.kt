/*
 * Gets the view model factory from a launched login activity and checks that it builds the login
 * and create-order view models, while a class it does not know, here a private empty view model,
 * makes create throw IllegalArgumentException.
 */
package com.rensatra.core.manager

import androidx.lifecycle.ViewModel
import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.login.LoginActivity
import com.rensatra.core.manager.ui.login.LoginViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoryTest {
    private class UnknownViewModel : ViewModel()

    @Test
    fun createsTheAppViewModelsAndRejectsOthers() {
        val factory = Robolectric.buildActivity(LoginActivity::class.java).setup().get().viewModelFactory

        assertTrue(factory.create(LoginViewModel::class.java) is LoginViewModel)
        assertTrue(factory.create(CreateOrderViewModel::class.java) is CreateOrderViewModel)
        /**
         * runCatching turns the throw into a value so its type can be asserted.
         */
        assertTrue(runCatching { factory.create(UnknownViewModel::class.java) }.exceptionOrNull() is IllegalArgumentException)
    }
}
