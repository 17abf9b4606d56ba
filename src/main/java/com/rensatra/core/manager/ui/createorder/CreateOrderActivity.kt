/*
 * Hosts the create-order form: the view model's UI model list feeds a RecyclerView adapter, and
 * the submit button calls submitInquiry. The other streams are requests from the view model to
 * open dialogs; the activity shows a list, option or text dialog and passes the choice back
 * through a view model setter. Every subscription goes into one CompositeDisposable that onDestroy
 * clears, and each observes on the main thread before touching views.
 */
package com.rensatra.core.manager.ui.createorder

import android.location.Geocoder
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.core.manager.R
import com.rensatra.core.manager.data.location.Address
import com.rensatra.core.manager.ui.createorder.dialog.option.OptionDialog
import com.rensatra.core.manager.ui.createorder.dialog.option.TimeRangeOptionDialog
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationAction
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationUiModel
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The create-order screen: the form list, the submit button and the pickers, which are plain list
 * dialogs showing the view model's latest list when it asks for them.
 */
class CreateOrderActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: CreateOrderViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs Dagger's injection, which fills viewModelFactory; the view model
        // lookup below depends on that order.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_order)
        // ViewModelProviders returns the same view model across configuration changes, so its
        // streams outlive this activity instance.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CreateOrderViewModel::class.java)

        val adapter = CreateOrderAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<Button>(R.id.submitButton)!!.setOnClickListener { viewModel.submitInquiry() }

        disposables.add(
            viewModel.getUiModelsFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { adapter.submitList(it) }
        )
        // Success closes the screen after a short toast; an error only shows a toast and leaves
        // the form open for correction.
        disposables.add(
            viewModel.getSubmitInquiryDoneFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Toast.makeText(this, R.string.create_order_submit_done, Toast.LENGTH_SHORT).show()
                    finish()
                }
        )
        // Each error value goes straight into makeText, so it must be text or a string resource
        // id.
        disposables.add(
            viewModel.getSubmitInquiryErrorFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        )

        // The list mixes saved locations with the new-location action: a saved one sends its id to
        // setExistingLocationId, and the action calls selectNewLocation.
        showListDialog(
            viewModel.getShowCustomerLocationsDialogFlowable(),
            viewModel.getCustomerLocationsFlowable(),
            { item ->
                when (item) {
                    is CustomerLocationUiModel -> item.name
                    CustomerLocationAction -> getString(R.string.create_order_new_location)
                }
            },
            { item ->
                when (item) {
                    is CustomerLocationUiModel -> viewModel.setExistingLocationId(item.id)
                    CustomerLocationAction -> viewModel.selectNewLocation()
                }
            }
        )
        // Neighborhood, brand and branch pickers follow one pattern: label each row by name and
        // send the picked id to its setter.
        showListDialog(
            viewModel.getShowNeighborhoodDialogFlowable(),
            viewModel.getNeighborhoodListFlowable(),
            { it.name },
            { viewModel.setNeighborhoodId(it.id) }
        )
        showListDialog(
            viewModel.getShowBrandsDialogFlowable(),
            viewModel.getBrandsListFlowable(),
            { it.name },
            { viewModel.setBrandId(it.id) }
        )
        showListDialog(
            viewModel.getShowBranchesDialogFlowable(),
            viewModel.getBranchListUiFlowable(),
            { it.name },
            { viewModel.setBranchId(it.id) }
        )

        // switchMapSingle fetches the preparation options on each request and drops a fetch still
        // running when a new request arrives.
        disposables.add(
            viewModel.getShowPreparationTimeDialogFlowable()
                .switchMapSingle { viewModel.getPreparationTimeDialogFlowable() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { OptionDialog(viewModel, it).show(this) }
        )
        // Same as the preparation picker, but the chosen option becomes the promise time through
        // TimeRangeOptionDialog.
        disposables.add(
            viewModel.getShowPromiseTimeDialogFlowable()
                .switchMapSingle { viewModel.getPromiseTimeDialogFlowable() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { TimeRangeOptionDialog(viewModel, it).show(this) }
        )
        // The dialog opens with the given coordinate text; on OK the edited text is geocoded and
        // the result, null when unreadable, goes to setAddress.
        disposables.add(
            viewModel.getShowGeoCoordinateDialogFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { latLng ->
                    val editText = EditText(this)
                    editText.setText(latLng)
                    AlertDialog.Builder(this)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            viewModel.setAddress(geocode(editText.text.toString()))
                        }
                        .show()
                }
        )
    }

    override fun onDestroy() {
        // Clearing disposes every subscription, so no dialog or toast fires after the activity is
        // destroyed.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Each time [show] fires, lists the latest items of [items] and hands the picked one to [pick].
     */
    private fun <T> showListDialog(
        show: Flowable<Unit>,
        items: Flowable<List<T>>,
        label: (T) -> CharSequence,
        pick: (T) -> Unit
    ) {
        // Each request takes one list from the items stream and a newer request cancels a wait
        // still pending; the click index maps into that same captured list, so the pick matches
        // the label shown.
        disposables.add(
            show.switchMap { items.take(1) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    AlertDialog.Builder(this)
                        .setItems(list.map(label).toTypedArray()) { _, i -> pick(list[i]) }
                        .show()
                }
        )
    }

    /**
     * Turns "lat,lng" into the address the geocoder finds there; null when the text is not a
     * coordinate or the geocoder finds nothing or fails.
     */
    private fun geocode(text: String): Address? {
        return try {
            // Destructuring needs at least two parts: "24.7, 46.6" gives lat 24.7 and lng 46.6,
            // extra parts are ignored, and one part or a non-number throws into the catch.
            val (lat, lng) = text.split(",").map { it.trim().toDouble() }
            // Asks for at most one result; a null or empty list yields null, and a geocoder
            // IOException also lands in the catch.
            Geocoder(this).getFromLocation(lat, lng, 1)?.firstOrNull()?.let {
                // An address with no first line falls back to the typed coordinate text.
                val addressLine = it.getAddressLine(0) ?: text
                Address(it.locality, it.postalCode, it.countryName, addressLine, lat, lng)
            }
        } catch (e: Exception) {
            null
        }
    }
}
