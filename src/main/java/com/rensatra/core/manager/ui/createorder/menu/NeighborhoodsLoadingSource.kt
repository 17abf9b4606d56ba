/*
 * Supplies the neighborhoods loading state as a Single source: each subscription emits a one-item
 * list holding the loading row, and any exception while building it goes to onError.
 */
package com.rensatra.core.manager.ui.createorder.menu

import com.rensatra.core.manager.R
import com.rensatra.core.manager.ui.createorder.item.LoadingUiModel
import com.rensatra.core.manager.ui.createorder.item.OrderUiModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object NeighborhoodsLoadingSource : SingleOnSubscribe<List<OrderUiModel>> {
    override fun subscribe(emitter: SingleEmitter<List<OrderUiModel>>) {
        try {
            emitter.onSuccess(
                listOf(LoadingUiModel(R.string.create_order_neighborhoods_loading))
            )
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
