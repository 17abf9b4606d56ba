package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.LocationTypeUiModel

/**
 * Reports the choice of the sms (auto) location type to the row's model.
 */
internal class SmsRadioClickListener(private val uiModel: LocationTypeUiModel)
        : View.OnClickListener {

    /**
     * Which view was clicked is ignored; each row model has its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.smsClickListener()
    }
}
