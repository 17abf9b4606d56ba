package com.rensatra.core.manager.ui.createorder.item

/** A row of the brands or the branches dialog. */
data class BrandUiModel(val id: String, val name: String)
