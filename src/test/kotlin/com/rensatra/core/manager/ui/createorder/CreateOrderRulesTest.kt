/*
 * Tests the create-order view model's order building without the screen. buildInquiryOrder takes
 * the form's values as a positional list of Resources and either yields the order or fails, and
 * buildInquiryConfirmationErrorMessage turns that failure into the text shown to the user. The
 * view model comes from the factory of a created login activity. One test plants several faults at
 * once and peels them off to expose the order of the checks; the other traces how the phone gets
 * its country prefix.
 */
package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.R
import com.rensatra.core.manager.data.location.Branch
import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.location.Resource.Companion.idle
import com.rensatra.core.manager.data.location.Resource.Companion.success
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationMode
import com.rensatra.core.manager.ui.createorder.item.EditableCustomerNameData
import com.rensatra.core.manager.ui.createorder.item.LocationType
import com.rensatra.core.manager.ui.createorder.item.PaymentMethod
import com.rensatra.core.manager.ui.createorder.menu.buildInquiryConfirmationErrorMessage
import com.rensatra.core.manager.ui.createorder.menu.buildInquiryOrder
import com.rensatra.core.manager.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateOrderRulesTest {
    /**
     * Only create is needed to reach the factory; the activity is never started.
     */
    private val viewModel = Robolectric.buildActivity(LoginActivity::class.java).create().get()
        .viewModelFactory.create(CreateOrderViewModel::class.java)
    private val branch = Branch("br1", "Olaya", "b1", 24.69, 46.685)

    /** The form's values by the builders' positions: a new customer with an sms location, all filled. */
    private val args = mutableListOf<Resource<*>>(
        success(R.id.ksa), success("0555000000"), success(EditableCustomerNameData("Sara")), success(false),
        success(CustomerLocationMode.NEW), idle<Any>(), success<Any>(), success(LocationType.AUTO), success("Home"),
        success("Gate 2"), idle<Any>(), idle<Any>(), success(Brand("b1", "Burger House", listOf(branch))),
        success(branch), success("A-1"), success("12.5"), success(15), success(45), success(PaymentMethod.CASH)
    )

    /**
     * Returns "sent" on success, or the message for the error the Single failed with.
     */
    private fun message() = viewModel.buildInquiryOrder(args).map { "sent" }
        .onErrorReturn { viewModel.buildInquiryConfirmationErrorMessage(it) }.blockingGet()

    @Test
    fun checksRunInOrderAndTheFirstFaultNamesItsMessage() {
        val good = args.toList()
        // Pairs of position and bad value: a blank name, the existing mode, an empty title, the
        // address type, a blank order number and a price written with a comma.
        val faults = listOf(2 to success(EditableCustomerNameData(" ")), 4 to success(CustomerLocationMode.EXISTING),
            8 to success(""), 7 to success(LocationType.ADDRESS), 14 to success(" "), 15 to success("12,5"))
        // All faults at once; mending them one by one lets each next check speak.
        faults.forEach { (i, fault) -> args[i] = fault }
        // Each message is taken before its own fault is mended, so the first still-planted fault
        // must be the one reported; the title at position 8 is thus checked before the type at 7,
        // and an address type with nothing else set gives the generic unknown-error message.
        val messages = faults.map { (i, _) -> message().also { args[i] = good[i] } }
        assertEquals(listOf(R.string.create_order_error_bad_customer_name, R.string.create_order_error_bad_customer_location,
            R.string.create_order_error_bad_customer_location_title, R.string.error_unknown_error_occured,
            R.string.create_order_error_bad_order_number, R.string.create_order_error_bad_order_price)
            .map { viewModel.applicationContext.getString(it) }, messages)
        assertEquals("sent", message())
    }

    @Test
    fun onlyALeadingZeroFiveIsDroppedAndOnlyForKsaAndUae() {
        fun phone(country: Int, phone: String): String {
            args[0] = success(country)
            args[1] = success(phone)
            return viewModel.buildInquiryOrder(args).blockingGet().customerPhone
        }
        // "0505050505" loses only its first zero and gains 966, and likewise 971 for Uae; the Kw
        // number keeps its zero, giving 965 followed by all eight digits.
        assertEquals("966505050505", phone(R.id.ksa, "0505050505"))
        assertEquals("971505050505", phone(R.id.uae, "0505050505"))
        assertEquals("96505050505", phone(R.id.kw, "05050505"))
    }
}
