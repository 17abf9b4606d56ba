/*
 * Tests the login view model's rules directly, without clicking through the screen. The view model
 * is fetched with the activity's own factory, so it is the one scoped to that activity.
 * validateUsername takes a pair of a country menu item id and the typed phone, and its result is
 * read through an RxJava test observer. buildLoginProcessingErrorUiModel turns an exception into
 * the UI model, which blockingGet waits for. The tests check whether that model puts the message
 * on the username field or in errorTextView.
 */
package com.rensatra.core.manager.ui.login

import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.manager.R
import com.rensatra.core.manager.ui.login.exception.LoginBadKsaPhoneException
import com.rensatra.core.manager.ui.login.exception.LoginBadUaePhoneException
import com.rensatra.core.manager.ui.login.exception.LoginEmptyUsernameException
import com.rensatra.core.manager.ui.login.validation.buildLoginProcessingErrorUiModel
import com.rensatra.core.manager.ui.login.validation.validateUsername
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val viewModel = ViewModelProviders.of(activity, activity.viewModelFactory).get(LoginViewModel::class.java)

    private fun usernameError(countryCode: Int, phone: String) =
        viewModel.validateUsername(countryCode to phone).test().errors().firstOrNull()

    @Test
    fun phoneMustHaveTheCountrysLength() {
        assertNull(usernameError(R.id.ksa, "0501234567"))
        // The exceptions are singleton objects, hence assertSame. Under KSA the ten-digit local
        // form passes, while the +966 form with thirteen characters is rejected.
        assertSame(LoginBadKsaPhoneException, usernameError(R.id.ksa, "+966501234567"))
        // Nine digits under UAE fail the length rule.
        assertSame(LoginBadUaePhoneException, usernameError(R.id.uae, "050123456"))
        // Whitespace alone counts as empty, not as a wrong length.
        assertSame(LoginEmptyUsernameException, usernameError(R.id.uae, "   "))
    }

    @Test
    fun errorsGoToTheirFieldOrToTheErrorText() {
        // A phone-format error goes to the username field and keeps errorTextView hidden.
        val badPhone = viewModel.buildLoginProcessingErrorUiModel(LoginBadUaePhoneException).blockingGet()
        assertEquals(activity.getString(R.string.error_field_must_be_ten_digits), badPhone.usernameInputLayoutErrorText)
        assertFalse(badPhone.errorTextViewVisible)

        // UnknownHostException maps to the no-internet message in errorTextView and leaves the
        // username field without an error.
        val offline = viewModel.buildLoginProcessingErrorUiModel(UnknownHostException()).blockingGet()
        assertTrue(offline.errorTextViewVisible)
        assertEquals(activity.getString(R.string.error_no_internet_connection), offline.errorTextViewText)
        assertNull(offline.usernameInputLayoutErrorText)
    }
}
