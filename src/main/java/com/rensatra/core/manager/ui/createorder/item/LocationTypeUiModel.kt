package com.rensatra.core.manager.ui.createorder.item

/**
 * UI model containing the new location type choice: sms stands for the auto type. The listeners
 * are left out of equality.
 */
data class LocationTypeUiModel(
    val isSmsSelected: Boolean,
    val isMapCodeSelected: Boolean,
    val isGeoCoordinateSelected: Boolean
) : OrderUiModel() {

  /**
   * The three click listeners sit in the body, so equality, hashing and copy() see only the
   * selection flags; clicks on a copied model do nothing.
   */
  var smsClickListener: () -> Unit = {}
    private set
  var mapCodeClickListener: () -> Unit = {}
    private set
  var geoCoordinateClickListener: () -> Unit = {}
    private set

  constructor(
      isSmsSelected: Boolean,
      isMapCodeSelected: Boolean,
      isGeoCoordinateSelected: Boolean,
      smsClickListener: () -> Unit,
      mapCodeClickListener: () -> Unit,
      geoCoordinateClickListener: () -> Unit
  ) : this(isSmsSelected, isMapCodeSelected, isGeoCoordinateSelected) {
    this.smsClickListener = smsClickListener
    this.mapCodeClickListener = mapCodeClickListener
    this.geoCoordinateClickListener = geoCoordinateClickListener
  }
}
