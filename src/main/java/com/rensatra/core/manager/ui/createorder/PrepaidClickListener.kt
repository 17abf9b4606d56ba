package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPaymentMethodItemUiModel

/**
 * Reports the choice of prepaid payment to the row's model.
 */
internal class PrepaidClickListener(private val uiModel: CreateOrderPaymentMethodItemUiModel)
        : View.OnClickListener {

    /**
     * Which view was clicked is ignored; each row model has its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.prepaidRadioButtonClickListener()
    }
}
