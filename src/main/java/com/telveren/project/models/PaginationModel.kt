/*
 * Pairs a source string with a message as a BaseModel value.
 */
package com.telveren.project.models

import com.telveren.project.common.BaseModel

data class PaginationModel(val source: String, val message: String) : BaseModel
