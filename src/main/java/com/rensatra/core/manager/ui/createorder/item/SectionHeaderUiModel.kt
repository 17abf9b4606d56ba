package com.rensatra.core.manager.ui.createorder.item

/** UI model containing the title of a form section. */
data class SectionHeaderUiModel(val title: Int) : OrderUiModel()
