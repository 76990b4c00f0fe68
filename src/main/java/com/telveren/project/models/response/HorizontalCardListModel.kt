/*
 * Holds an optional, mutable list of cards as a BaseModel.
 */
package com.telveren.project.models.response

import com.telveren.project.common.BaseModel

data class HorizontalCardListModel(
    val cardList: MutableList<CardList>? = null
) : BaseModel
