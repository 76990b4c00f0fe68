/*
 * Holds a year, month and day as separate nullable integers, so any of them can be absent.
 */
package com.telveren.project.models

import com.telveren.project.common.BaseModel

data class FilterDateItem(val year: Int?, val month: Int?, val day: Int?):BaseModel
