/*
 * Describes a picker row as a hint resource id and the displayed text, plus a click callback.
 * Equality and hashing use only the id and text.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing picker data. */
class CreateOrderPickerItemUiModel(
    val hintResId: Int,
    val text: CharSequence
) : OrderUiModel() {

  /**
   * Defaults to a no-op until the three-argument constructor replaces it.
   */
  var clickListener: () -> Unit = {}
    private set

  constructor(
      hintResId: Int,
      text: CharSequence,
      clickListener: () -> Unit
  ) : this(hintResId, text) {
    this.clickListener = clickListener
  }

  /**
   * The text is compared with equals on CharSequence, so the result depends on that text object's
   * own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderPickerItemUiModel) return false
    if (hintResId != other.hintResId) return false
    if (text != other.text) return false
    return true
  }

  /**
   * Starts from the hint id and adds the text hash with a factor of 31; an id of 2 and a text hash
   * of 5 give 31 * 2 + 5 = 67.
   */
  override fun hashCode(): Int {
    var result = hintResId
    result = 31 * result + text.hashCode()
    return result
  }

  override fun toString() =
    "CreateOrderPickerItemUiModel(hintResId=$hintResId, text=$text)"

}
