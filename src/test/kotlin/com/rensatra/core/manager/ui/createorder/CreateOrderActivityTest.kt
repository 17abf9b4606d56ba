/*
 * Drives the create-order screen end to end under Robolectric. Before each test the local Catalyst
 * server starts, a login goes through the real login screen, and the create-order activity is then
 * built and shown. Tests work the RecyclerView by finding the view holder of the first row whose
 * UI model matches, read dialogs through ShadowDialog and toasts through ShadowToast, and for a
 * successful submit return the single order body the server received. Helpers poll with waitUntil
 * because lookups run on io threads and rows appear only after the main looper handles the
 * results.
 */
package com.rensatra.core.manager.ui.createorder

import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rensatra.core.manager.R
import com.rensatra.core.manager.catalystServer
import com.rensatra.core.manager.ui.createorder.item.*
import com.rensatra.core.manager.ui.login.LoginActivity
import com.rensatra.core.manager.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateOrderActivityTest {
    private val server = catalystServer()
    private lateinit var activity: CreateOrderActivity
    /**
     * Every list the adapter held right after an insertion, in order, so a test can see rows that
     * were later replaced.
     */
    private val shown = mutableListOf<List<OrderUiModel>>()
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
    /**
     * Read fresh on each access, so it always reflects the adapter's latest list.
     */
    private val rows get() = (list.adapter as CreateOrderAdapter).currentList

    @Before
    fun logInAndOpen() {
        server.start()
        // Logs in by typing into the real fields; the looper is idled before the click so the
        // typed text reaches the view model first.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.usernameEditText)!!.setText("0501234567")
        login.findViewById<EditText>(R.id.passwordEditText)!!.setText("secret-ksa")
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<Button>(R.id.loginButton)!!.performClick()
        // Login is over once the launcher has asked to start the next activity; that activity is
        // not run, so create-order is built separately below.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }

        val controller = Robolectric.buildActivity(CreateOrderActivity::class.java).create()
        activity = controller.get()
        // Registered after create and before start, so no insertion made while the screen starts
        // is missed.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { shown += rows }
        })
        controller.start().resume().visible()
    }

    @After
    fun stopServer() = server.stop()

    /** The view of the first row that [match]es, once there is one, in a list tall enough for all. */
    private fun row(match: (OrderUiModel) -> Boolean): View {
        waitUntil { rows.any(match) }
        // Laying the list out at 1000 by 9000 pixels lets every row bind, so a view holder exists
        // for any matching position and the !! holds.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(9000, EXACTLY))
        list.layout(0, 0, 1000, 9000)
        return list.findViewHolderForAdapterPosition(rows.indexOfFirst(match))!!.itemView
    }

    private fun <T : View> view(model: Class<*>, id: Int): T = row { model.isInstance(it) }.findViewById(id)!!

    /**
     * Picker rows share one model type, so the hint resource tells them apart.
     */
    private fun picker(hint: Int): EditText =
        row { it is CreateOrderPickerItemUiModel && it.hintResId == hint }.findViewById(R.id.editText)!!

    /**
     * Idles after setting the text so listeners see it before the next step.
     */
    private fun type(field: EditText, text: String) {
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog(): AlertDialog {
        // The latest dialog may be a dismissed one, so the wait is for one that is showing.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Depth-first search for the first EditText in a view tree, or null when there is none.
     */
    private fun editTextIn(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editTextIn(group.getChildAt(it)) } }

    /**
     * The labels of the latest dialog's list, each item rendered with toString.
     */
    private fun choices() = dialog().listView.let { l -> (0 until l.count).map { l.adapter.getItem(it).toString() } }

    private fun choose(label: String) = dialog().listView.performItemClick(null, choices().indexOf(label), 0)

    /**
     * A rejected submit shows a toast; the toast record is reset so the next check cannot match an
     * old message.
     */
    private fun submitFailsWith(message: Int) {
        activity.findViewById<View>(R.id.submitButton)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(message) }
        ShadowToast.reset()
    }

    private fun submit(): JsonObject {
        activity.findViewById<View>(R.id.submitButton)!!.performClick()
        // A sent order finishes the activity, and single() fails unless the server got exactly one
        // order body.
        waitUntil { activity.isFinishing }
        return server.inquiries().single()
    }

    private fun typePhone(phone: String) = type(view(CreateOrderPhoneItemUiModel::class.java, R.id.phoneEditText), phone)

    /**
     * An unknown phone leaves the name field enabled; after the name is typed, the sms choice is
     * already selected.
     */
    private fun newCustomer() {
        typePhone("0555000000")
        val name = view<EditText>(EditableCustomerName::class.java, R.id.editText)
        assertTrue(name.isEnabled)
        type(name, "Sara Omar")
        assertTrue(view<RadioButton>(LocationTypeUiModel::class.java, R.id.smsRadioButton).isChecked)
    }

    private fun numberAndPrice(number: String, price: String) {
        type(view(ExtraInfoUiModel::class.java, R.id.numberEditText), number)
        type(view(ExtraInfoUiModel::class.java, R.id.totalEditText), price)
    }

    @Test
    fun showsTheBrandsLoadingRowThenThePhoneRow() {
        // Once the phone row shows, brand loading is over; the first recorded list held only the
        // loading row.
        row { it is CreateOrderPhoneItemUiModel }
        assertEquals(listOf(LoadingUiModel(R.string.create_order_brands_loading)), shown.first())
        assertEquals(listOf(SectionHeaderUiModel::class.java, CreateOrderPhoneItemUiModel::class.java), rows.map { it.javaClass })
    }

    @Test
    fun knownCustomerOrderWithASavedLocationIsSent() {
        // A known phone fills the name from the server and disables its field.
        typePhone("0555123456")
        val name = view<EditText>(EditableCustomerName::class.java, R.id.editText)
        assertEquals("Ahmed Ali", name.text.toString())
        assertFalse(name.isEnabled)

        picker(R.string.create_order_hint_customer_location).performClick()
        // The dialog lists the saved locations first and the new-location entry last.
        assertEquals(listOf("Home", "Office", activity.getString(R.string.create_order_new_location)), choices())
        choose("Office")
        // Choosing a location sets brand and branch from it only after a lookup, hence the wait.
        waitUntil { picker(R.string.create_order_hint_brand).text.toString() == "Pizza Corner" }
        assertEquals("Salmiya", picker(R.string.create_order_hint_branch).text.toString())

        view<View>(TimeRangeUiModel::class.java, R.id.preparationEditText).performClick()
        choose("30 minutes")
        view<View>(TimeRangeUiModel::class.java, R.id.promiseEditText).performClick()
        choose("60 minutes")
        numberAndPrice("A-100", "25.5")
        view<View>(CreateOrderPaymentMethodItemUiModel::class.java, R.id.cardRadioButton).performClick()

        // The phone loses its leading zero and gains the country prefix, the location is sent as
        // its id and charge, brand and branch come as ids, times are in minutes, and the manager
        // id comes from login.
        assertEquals(JsonParser().parse("""{"customerPhone": "966555123456", "customerName": "Ahmed Ali",
            "nonArabicCustomer": false, "location": {"id": "L2", "deliveryCharge": 10.0}, "brand": "b2",
            "branch": "br3", "orderNumber": "A-100", "orderPrice": 25.5, "paymentMethod": "CARD",
            "preparationTime": 30, "promiseTime": 60, "managerId": "manager-ksa"}"""), submit())
    }

    @Test
    fun newCustomerNeedsATitleAndANumberThenSendsTheNeighborhood() {
        newCustomer()
        // With neither neighborhood nor title set, the first failing check is the location title.
        submitFailsWith(R.string.create_order_error_bad_customer_location_title)

        picker(R.string.create_order_hint_customer_location_neighborhood).performClick()
        choose("Al Malaz")
        type(view(TitleInputUiModel::class.java, R.id.editText), "Home")
        type(view(DetailsUiModel::class.java, R.id.editText), "Gate 2")
        // With the location complete, the missing order number is the next fault, and nothing has
        // reached the server.
        submitFailsWith(R.string.create_order_error_bad_order_number)
        assertTrue(server.inquiries().isEmpty())

        numberAndPrice("B-7", "12")
        // A neighborhood location carries the typed title and details plus that neighborhood's
        // coordinates, but no id or address.
        assertEquals(JsonParser().parse("""{"title": "Home", "lat": 24.661, "lng": 46.731, "details": "Gate 2"}"""),
            submit()["location"])
    }

    @Test
    fun customerLookupErrorRetriesOnceTheServerIsBack() {
        row { it is CreateOrderPhoneItemUiModel }
        // With the server stopped, the customer lookup fails and the error row with its retry
        // button appears.
        server.stop()
        typePhone("0555123456")
        val retry = view<Button>(ErrorUiModel::class.java, R.id.button)
        server.start()
        // Retry repeats the lookup against the restarted server, and the name row comes back
        // filled.
        retry.performClick()
        assertEquals("Ahmed Ali", view<EditText>(EditableCustomerName::class.java, R.id.editText).text.toString())
    }

    @Test
    @Config(shadows = [FindingGeocoder::class])
    fun newCustomerAtAGeoCoordinateSendsItsAddress() {
        newCustomer()
        view<View>(LocationTypeUiModel::class.java, R.id.geoCoordinateRadioButton).performClick()
        picker(R.string.create_order_hint_customer_location_geo_coordinate).performClick()
        val coordinate = editTextIn(dialog().window!!.decorView)!!
        // The field starts filled with a coordinate pair written as lat,lng.
        assertEquals("24.69,46.685", coordinate.text.toString())
        coordinate.setText("24.7,46.7")
        // Confirming runs the shadow geocoder below, whose first address line becomes the
        // location's address.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        type(view(TitleInputUiModel::class.java, R.id.editText), "Office")
        numberAndPrice("C-3", "40")

        // Details were never typed, so they are sent as an empty string beside the geocoded
        // address and the typed coordinates.
        assertEquals(JsonParser().parse("""{"title": "Office", "address": "Olaya St 12", "lat": 24.7, "lng": 46.7,
            "details": ""}"""), submit()["location"])
    }

    /** The device's geocoder, which finds one address at any coordinate. */
    @Implements(Geocoder::class)
    class FindingGeocoder {
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, maxResults: Int): List<Address> =
            listOf(Address(null).apply { latitude = lat; longitude = lng; locality = "Riyadh"; setAddressLine(0, "Olaya St 12") })
    }
}
