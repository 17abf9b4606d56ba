package com.rensatra.core.manager.ui.createorder

import android.view.View
import com.rensatra.core.manager.ui.createorder.item.LocationTypeUiModel

/**
 * Reports the choice of the geo-coordinate location type to the row's model.
 */
internal class GeoRadioClickListener(private val uiModel: LocationTypeUiModel)
        : View.OnClickListener {

    /**
     * Which view was clicked is ignored; each row model has its own listener.
     */
    override fun onClick(view: View?) {
        uiModel.geoCoordinateClickListener()
    }
}
