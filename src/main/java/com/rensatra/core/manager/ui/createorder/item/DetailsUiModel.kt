package com.rensatra.core.manager.ui.createorder.item

/** Base of the location details models; they all share one view type. */
abstract class DetailsUiModel(open val text: String) : OrderUiModel() {

  /**
   * The listener defaults to a no-op and takes part neither in equality nor in hashing.
   */
  var onTextChanged: (String) -> Unit = {}
    private set

  /**
   * This is the only way to replace the listener, because its setter is private; subclass
   * constructors call it.
   */
  fun setTextChangedListener(textChangedListener: (String) -> Unit) {
    onTextChanged = textChangedListener
  }
}
