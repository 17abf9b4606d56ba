package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel
import com.rensatra.core.manager.ui.createorder.item.SummaryItem

/** Lists the preparation time options; a picked option becomes the preparation time. */
internal class OptionDialog(
    private val viewModel: CreateOrderViewModel,
    private val items: List<SummaryItem>
) {

    val presenter = Presenter()

    fun show(context: Context) {
        showTimeOptions(context, items, OptionDialogClickListener(viewModel, this))
    }

    /**
     * The picked minutes become the preparation time in the view model.
     */
    inner class Presenter {
        fun onPromiseTimeSelected(minutes: Int) {
            viewModel.setPreparationTime(minutes)
        }
    }
}

/** Shows the labels of the time [items] as a list; a click goes to [listener] with its index. */
internal fun showTimeOptions(context: Context, items: List<SummaryItem>, listener: DialogInterface.OnClickListener) {
    // An item that is not a PromiseTimeUiModel still takes a row with a blank label, so each click
    // index matches its item.
    AlertDialog.Builder(context)
        .setItems(items.map { (it as? PromiseTimeUiModel)?.label.orEmpty() }.toTypedArray(), listener)
        .show()
}
