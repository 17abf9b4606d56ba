/*
 * Drives the login screen end to end under Robolectric, against the helper server that is started
 * before each test and stopped after it. Each test enters text into the username and password
 * fields and clicks the login button. It then waits for one of two outcomes: success, when another
 * activity has been started, or a finished failure, when the login button is enabled again. Field
 * errors are read from the TextInputLayouts and general errors from errorTextView. The country
 * menu is reached through a private field of LoginFragment.
 */
package com.rensatra.core.manager.ui.login

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.bugsnag.android.Bugsnag
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.rensatra.core.manager.R
import com.rensatra.core.manager.catalystServer
import com.rensatra.core.manager.ui.createorder.CreateOrderActivity
import com.rensatra.core.manager.waitUntil
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = catalystServer()
    /**
     * This is a field initializer, so the activity is created and resumed before startServer runs.
     */
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.stop()

    /**
     * The !! makes a missing view fail the test with a NullPointerException instead of an
     * assertion message.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * Gives null when the layout shows no error, which is what the assertNull checks rely on.
     */
    private fun fieldError(id: Int) = activity.findViewById<TextInputLayout>(id)!!.error?.toString()

    private fun chooseCountry(itemId: Int) {
        // This is looked up by name through reflection, so renaming that field in LoginFragment
        // breaks these tests at run time, not at compile time.
        val field = LoginFragment::class.java.getDeclaredField("countryCodeMenu").apply { isAccessible = true }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.loginFragment)
        (field.get(fragment) as PopupMenu).menu.performIdentifierAction(itemId, 0)
        // Runs the work queued on the main looper so the label has changed before the caller
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun login(phone: String, password: String) {
        activity.findViewById<EditText>(R.id.usernameEditText)!!.setText(phone)
        activity.findViewById<EditText>(R.id.passwordEditText)!!.setText(password)
        // Lets work posted by the text changes run before the click reads the fields.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(R.id.loginButton)!!.performClick()
    }

    /**
     * This relies on the button staying disabled until the failure has been handled; the
     * assertions after it expect the error to be shown by then.
     */
    private fun waitForError() = waitUntil { activity.findViewById<Button>(R.id.loginButton)!!.isEnabled }

    @Test
    fun logsInAndOpensTheCreateOrderScreen() {
        // FirebaseAuth.getInstance() is shared across tests, so signing out first makes the uid
        // checked below come from this login.
        FirebaseAuth.getInstance().signOut()
        // KSA is the label shown before any menu choice.
        assertEquals(activity.getString(R.string.menu_ksa), text(R.id.countryCodeEditText))

        login("0501234567", "secret-ksa")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        // Unlike peekNextStartedActivity, this consumes the recorded intent.
        assertEquals(CreateOrderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("manager-ksa", FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun countryMenuSetsTheLabelAndTheLengthRule() {
        chooseCountry(R.id.kw)
        assertEquals(activity.getString(R.string.menu_kw), text(R.id.countryCodeEditText))

        // Seven digits under KW fail with the eight-digit message on the username field, not in
        // errorTextView.
        login("1234567", "secret-kw")
        waitForError()
        assertEquals(activity.getString(R.string.error_field_must_be_eight_digits), fieldError(R.id.usernameTextInputLayout))

        // Eight digits pass, and the test ends once the next activity has been started.
        login("12345678", "secret-kw")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun emptyFieldsShowTheirFieldErrors() {
        login("", "secret-ksa")
        waitForError()
        assertEquals(activity.getString(R.string.error_field_must_not_be_empty), fieldError(R.id.usernameTextInputLayout))
        // With only the username empty, the password field carries no error.
        assertNull(fieldError(R.id.passwordTextInputLayout))

        login("0501234567", "")
        waitForError()
        // The second attempt clears the username error set by the first, so each attempt resets
        // both fields.
        assertNull(fieldError(R.id.usernameTextInputLayout))
        assertEquals(activity.getString(R.string.error_field_must_not_be_empty), fieldError(R.id.passwordTextInputLayout))
        // Empty-field errors appear only on the fields, and the general error text stays hidden.
        assertFalse(activity.findViewById<TextView>(R.id.errorTextView)!!.isShown)
    }

    @Test
    fun wrongPasswordShowsWrongCredentials() {
        // A thread-safe list, because the callback may run on another thread than the test.
        // Returning false from beforeNotify stops Bugsnag from sending the report.
        val reports = CopyOnWriteArrayList<String>()
        Bugsnag.beforeNotify { reports += it.exception.toString(); false }
        login("0501234567", "wrong")
        waitForError()
        assertTrue(activity.findViewById<TextView>(R.id.errorTextView)!!.isShown)
        assertEquals(activity.getString(R.string.error_wrong_credentials), text(R.id.errorTextView))
        // At least one report must be raised, and none of them may contain the phone number
        // entered.
        assertTrue(reports.isNotEmpty() && reports.none { "0501234567" in it })
    }

    @Test
    fun unreachableServerShowsUnknownError() {
        server.stop()
        login("0501234567", "secret-ksa")
        waitForError()
        // A request that cannot reach the server gives the generic error text and opens no other
        // screen.
        assertEquals(activity.getString(R.string.error_unknown_error_occured), text(R.id.errorTextView))
        assertNull(shadowOf(activity).peekNextStartedActivity())

        server.start()
        // The fields keep their text, so clicking again after the restart retries with the same
        // credentials.
        activity.findViewById<Button>(R.id.loginButton)!!.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
    }
}
