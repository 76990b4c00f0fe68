/*
 * Wraps a single mutable date value held as an unparsed string.
 */
package com.telveren.project.models.response

import com.telveren.project.common.BaseModel

data class DateItemModel(
    var date: String? = null
) : BaseModel
