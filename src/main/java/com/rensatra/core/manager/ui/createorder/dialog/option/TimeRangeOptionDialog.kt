package com.rensatra.core.manager.ui.createorder.dialog.option

import android.content.Context
import androidx.appcompat.app.AlertDialog

import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel
import com.rensatra.core.manager.ui.createorder.item.SummaryItem

/** Lists the promise time options; a picked option becomes the promise time. */
internal class TimeRangeOptionDialog(
    private val viewModel: CreateOrderViewModel,
    private val items: List<SummaryItem>
) {

    val presenter = Presenter()

    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setItems(
                items.map { (it as? PromiseTimeUiModel)?.label.orEmpty() }.toTypedArray(),
                TimeRangeOptionDialogClickListener(viewModel, this)
            )
            .show()
    }

    inner class Presenter {
        fun onPromiseTimeConfirmed(minutes: Int) {
            viewModel.setPromiseTime(minutes)
        }
    }
}
